/* Stand-in for libstlport_shared.so, the C++ runtime that the native OCR library was built
 * against. NativeHandler loads it first; the replacement OCR library needs nothing from it. */
