/*
 * Empty FileProvider subclass; all file-sharing behaviour comes from the support library.
 */
package com.mibenex.oceans.flying.cc;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
