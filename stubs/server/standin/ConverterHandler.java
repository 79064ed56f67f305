package standin;

/**
 * Part of the stand-in API server (see StandInServer): currency rates over
 * data/currency-rates.json (units of each currency per US dollar). GET currency-rates ->
 * {"items":[{currency, price}]}.
 */
public class ConverterHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> r : records("currency-rates.json")) {
            items.add(object("currency", str(r, "currency"), "price", str(r, "price")));
        }
        request.json(object("items", items));
    }
}
