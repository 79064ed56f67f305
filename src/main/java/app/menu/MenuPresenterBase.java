package app.menu;

import presenter.ValueHolder;

/**
 * A ValueHolder over Object with no members of its own.
 */
public class MenuPresenterBase extends ValueHolder<Object> {



}
