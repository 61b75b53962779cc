/* Stand-in for the Baidu Location SDK's Address: the street address of a fix ("" when unknown, never null). */
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address == null ? "" : address;
    }
}
