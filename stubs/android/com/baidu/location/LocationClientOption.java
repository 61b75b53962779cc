/* Stand-in for the Baidu Location SDK's LocationClientOption: the request settings a LocationClient keeps; the stand-in client answers one fix per start(). */
package com.baidu.location;

public class LocationClientOption {
}
