/*
 * An empty final class with no fields or methods.
 */
package dk.elnolix.widget;

public final class WidgetStub 
{
}
