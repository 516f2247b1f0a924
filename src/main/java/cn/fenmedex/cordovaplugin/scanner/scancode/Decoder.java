package cn.fenmedex.cordovaplugin.scanner.scancode;

/** Decodes a preview frame; built by a DecoderFactory. */
public class Decoder {
}
