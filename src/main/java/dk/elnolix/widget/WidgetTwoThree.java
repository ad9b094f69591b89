package dk.elnolix.widget;

/**
 * Widget 2x3.
 */
public class WidgetTwoThree extends Widget {
}
