package dk.elnolix.widget;

/**
 * Widget 2x2.
 */
public class WidgetTwoTwo extends Widget {
}
