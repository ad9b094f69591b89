package dk.elnolix.widget;

/**
 * Widget 4x3.
 */
public class WidgetFourThree extends Widget {
}
