/*
 * An empty ValueHolder typed to Object, adding no members of its own.
 */
package ui.interest;

import presenter.ValueHolder;

public class InterestBase extends ValueHolder<Object>
{
}
