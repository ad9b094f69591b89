package dk.elnolix.widget;

/**
 * Widget 3x3.
 */
public class WidgetThreeThree extends Widget {
}
