// Stand-in for the UAProf WapProfileManager: type only.
package com.caltarex.uaprof.wap;

public class WapProfileManager {
}
