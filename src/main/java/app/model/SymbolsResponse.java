/*
 * Holds a status code and a SymbolInfo array, both fixed at construction and returned as stored.
 */
package app.model;

public class SymbolsResponse {
    private final SymbolInfo[] symbols;
    private final int status;


    public SymbolsResponse(int code, SymbolInfo[] symbols) {
        status = code;
        this.symbols = symbols;
    }

    public SymbolInfo[] getSymbols() {
        return symbols;
    }

    public int getStatus() {
        return status;
    }

}
