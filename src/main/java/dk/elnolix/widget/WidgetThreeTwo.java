package dk.elnolix.widget;

/**
 * Widget 3x2.
 */
public class WidgetThreeTwo extends Widget {
}
