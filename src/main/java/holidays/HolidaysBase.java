/*
 * A `ValueHolder` specialised to `Object`, adding no members of its own.
 */
package holidays;

import presenter.ValueHolder;

public class HolidaysBase extends ValueHolder<Object> {
}
