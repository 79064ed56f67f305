package app.ebml;

import app.ebml.exception.ParserException;

import app.io.StreamInput;

import java.io.IOException;

/**
 * Callbacks for parsed EBML elements keyed by id. A master element is bracketed by start and end
 * calls.
 */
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


  void binaryElement(int id, int contentsSize, StreamInput input)
      throws IOException;

}
