/*
 * Stand-in for the native library appconsts, so that AppConsts' System.loadLibrary("appconsts")
 * succeeds. It is empty on purpose: the real library hides a value that is not replaced here, so
 * AppConsts.getAppLicenseKey stays unresolved and throws UnsatisfiedLinkError if it is called.
 */
