// Stand-in for the UAProf UserManager: type only.
package com.caltarex.uaprof.user;

public class UserManager {
}
