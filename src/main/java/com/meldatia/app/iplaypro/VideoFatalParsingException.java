/*
 * Checked exception that carries a parsing error text and returns it both as the message and from
 * getLocalizedMessage.
 */
package com.meldatia.app.iplaypro;

public class VideoFatalParsingException extends Exception {
    private static final long serialVersionUID = 6798827566637277804L;
    private String parsingError;

    public VideoFatalParsingException(String parsingError) {
        super(parsingError);
        this.parsingError = parsingError;
    }

    @Override
    public String getLocalizedMessage() {
        return parsingError;
    }
}
