/*
 * Declares a public class that holds no fields and defines no methods.
 */
package com.minotia.logout_.structures;

public class SDKNetworkStatus {
    
}
