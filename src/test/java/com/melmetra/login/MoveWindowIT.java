/*
 * Drags the undecorated login window with a real Robot mouse and expects it to follow the pointer
 * exactly. It then presses Cancel and expects the loader to exit with code 0.
 */
package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.jupiter.api.Test;

/**
 * Job 16, and the Cancel button of job 15: a real mouse drag on the header moves the undecorated
 * login window; Cancel then ends the loader.
 */
class MoveWindowIT
{
   @Test
   void draggingMovesTheWindowAndCancelEndsTheLoader() throws Exception
   {
      final LoginFrame frame = StandIns.startLoader();
      // getLocationOnScreen needs a showing window, so the start point is read only once the
      // window is showing.
      final Point start = StandIns.waitFor(() -> frame.isShowing() ? frame.getLocationOnScreen() : null);
      final Robot robot = new Robot();
      robot.setAutoDelay(20);
      robot.mouseMove(start.x + frame.getWidth() / 2, start.y + 20);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      // Ten steps of 10 by 6 pixels move the pointer 100 right and 60 down in total, which gives
      // the expected position.
      for (int step = 1; step <= 10; step++)
      {
         robot.mouseMove(start.x + frame.getWidth() / 2 + 10 * step, start.y + 20 + 6 * step);
      }
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      final Point moved = new Point(start.x + 100, start.y + 60);
      StandIns.waitFor(() -> frame.getLocationOnScreen().equals(moved));
      assertEquals(moved, onEdt(frame::getLocationOnScreen));

      click(frame, I18N.translate("Basic.Cancel"));
      assertEquals(0, StandIns.waitForExit());
   }
}
