// Stand-in for the Jimi imaging library's GIF decoder: test/ImageTest only declares a variable of
// this type.
package com.sun.jimi.core.decoder.gif;

public class GIFDecoder {
}
