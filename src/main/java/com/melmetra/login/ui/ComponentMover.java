package com.melmetra.login.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Lets the user move a component, e.g. an undecorated frame, by dragging one of its handles. A
 * handle receives only the mouse events that no child component with mouse listeners of its own
 * takes.
 */
public class ComponentMover extends MouseAdapter {

    private final Component destination;
    private Point pressedOnScreen;
    private Point locationWhenPressed;

    public ComponentMover(Component destination, Component... handles) {
        this.destination = destination;
        for (Component handle : handles) {
            handle.addMouseListener(this);
            handle.addMouseMotionListener(this);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Screen coordinates are used because the handle moves with the destination, so points
        // relative to the handle would shift during the drag.
        this.pressedOnScreen = e.getLocationOnScreen();
        this.locationWhenPressed = this.destination.getLocation();
    }

    /**
     * Moves the destination by the distance the mouse has travelled on screen since the press.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        Point p = e.getLocationOnScreen();
        // For example, pressed at (100, 100) with the destination at (50, 40), dragging to (130,
        // 90) moves it to (80, 30).
        this.destination.setLocation(this.locationWhenPressed.x + p.x - this.pressedOnScreen.x,
                this.locationWhenPressed.y + p.y - this.pressedOnScreen.y);
    }
}
