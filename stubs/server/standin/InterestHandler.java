package standin;

/**
 * Part of the stand-in API server (see StandInServer): central bank rates over
 * data/interest-rates.json. GET interest-rates -> {"items":[{id, country_code, bank, rate,
 * modification_date, history:[{date, rate}]}]}; the bank names in the language asked where the
 * data has them (field "bank_<lang>").
 */
public class InterestHandler extends Handler {
    @Override
    public void serve(Request request) throws Exception {
        if (!request.keyPresent()) return;
        java.util.List<Object> items = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> r : records("interest-rates.json")) {
            String local = str(r, "bank_" + request.param("lang"));
            items.add(object("id", str(r, "id"), "country_code", str(r, "country_code"),
                    "bank", local.isEmpty() ? str(r, "bank") : local, "rate", str(r, "rate"),
                    "modification_date", str(r, "modification_date"), "history", r.get("history")));
        }
        request.json(object("items", items));
    }
}
