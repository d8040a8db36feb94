// Stand-in for AppsFlyer's purchase-connector store choice, which is not served; written for this
// project.
package com.appsflyer.api;

public enum Store {
    GOOGLE
}
