/*
 * Declares the callbacks for EBML elements: type and level queries by ID, start and end of master
 * elements, and typed values for integer, float, string and binary content.
 */
package app.ebml;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

public interface EbmlOutput
{

  int getElementType(int id);


  boolean isLevel1Element(int id);


  void endMasterElement(int id) throws ParserException;


  void startMasterElement(int id, long contentPosition, long contentSize)
      throws ParserException;


  void integerElement(int id, long value) throws ParserException;


  void floatElement(int id, double value) throws ParserException;


  void stringElement(int id, String value) throws ParserException;


  /**
   * Unlike the other value callbacks, this one gets the live input and a byte count, and may throw
   * IOException instead of ParserException.
   */
  void binaryElement(int id, int contentsSize, ExtractorInput input)
      throws IOException;

}
