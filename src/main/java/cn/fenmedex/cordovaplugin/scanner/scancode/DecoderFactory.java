/*
 * Contract for building a Decoder from base ZXing decode hints together with a PlateApi instance.
 */
package cn.fenmedex.cordovaplugin.scanner.scancode;

import cn.fenmedex.cordovaplugin.platecode.plate.PlateApi;

import com.google.zxing.DecodeHintType;

import java.util.Map;

public interface DecoderFactory {

  Decoder createDecoder(Map<DecodeHintType,?> baseHints, PlateApi plateApi);

}
