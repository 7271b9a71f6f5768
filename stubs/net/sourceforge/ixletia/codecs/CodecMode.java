// Stand-in for the JIU imaging library (net.sourceforge.ixletia), used only by the project's own
// apps/ demos: the mode a codec is run in.
package net.sourceforge.ixletia.codecs;

public enum CodecMode {
	SAVE
}
