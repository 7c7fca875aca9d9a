// Stand-in for an AdColony zone (type only).
package com.adcolony.sdk;

public class AdColonyZone {
}
