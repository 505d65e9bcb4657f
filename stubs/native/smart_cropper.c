/*
 * Stand-in for libsmart_cropper.so, the native library that app.scanner2.DocumentScanner loads: it holds
 * nothing, as the Java stand-ins in stubs/app/me/pqpo/smartcropperlib (SC, CF) do its work. The build
 * compiles it with the machine's C compiler into target/native, which the tests' java.library.path names.
 */
