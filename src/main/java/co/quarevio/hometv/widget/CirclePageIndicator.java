/*
 * Declares a class with no fields or methods of its own.
 */
package co.quarevio.hometv.widget;

public class CirclePageIndicator {
}
