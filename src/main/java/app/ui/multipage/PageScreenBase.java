/*
 * An empty subclass of ValueHolder with Object as its type argument; all of its behavior comes
 * from ValueHolder.
 */
package app.ui.multipage;

import presenter.ValueHolder;

public class PageScreenBase extends ValueHolder<Object> {
}
