/*
 * Static helpers for the UI: a maximum over a collection, colour to hex text, scene-graph ancestor
 * queries, short JavaFX animations that run a callback when they end, modal alert dialogs, array
 * joining and the location of the config file. None of the methods share state; each works only on
 * its arguments and on JavaFX, system properties and environment variables.
 */
package blueprint;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.ParallelTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.Duration;

public class BlueprintUtils {

  /**
   * Starts from 0, so an empty collection or one with only negative values gives 0.
   */
  public static <T> int findMax(Collection<T> collection, Function<T, Integer> getter) {
    int max = 0;
    for (T inst : collection) {
      int value = getter.apply(inst);
      if (value > max)
        max = value;
    }

    return max;
  }

  public static String toHexColor(Color color) {
    // Each channel is scaled to 0..255 and truncated, with alpha dropped: red 1.0, green 0.5, blue
    // 0 gives "#FF7F00".
    return String.format("#%02X%02X%02X", (int) (color.getRed() * 255), (int) (color.getGreen() * 255),
        (int) (color.getBlue() * 255));
  }

  /**
   * Walks up parent links from proposedChild; a node counts as its own ancestor.
   */
  public static boolean isAncestor(Parent ancestor, Node proposedChild) {
    if (ancestor == proposedChild)
      return true;
    for (;;) {
      Node next = proposedChild.getParent();
      if (next == null)
        break;
      if (next == ancestor)
        return true;
      proposedChild = next;
    }
    return false;
  }

  /**
   * Lists the parent chain ordered from the root down to the direct parent; the node itself is
   * left out.
   */
  public static Parent[] getAncestors(Node node) {
    List list = new ArrayList();
    for (;;) {
      Parent parent = node.getParent();
      if (parent == null)
        break;
      list.add(parent);
      node = parent;
    }
    Collections.reverse(list);
    return (Parent[]) list.toArray(new Parent[list.size()]);
  }

  /**
   * Both chains start at the root, so the walk keeps the last position where they still match.
   * Only the ancestors are compared, never the nodes themselves, and null means the two share no
   * parent.
   */
  public static Parent commonAncestor(Node o1, Node o2) {
    Parent[] a1 = getAncestors(o1);
    Parent[] a2 = getAncestors(o2);
    Parent ancestor = null;
    for (int i = 0; i < Math.min(a1.length, a2.length) && a1[i] == a2[i]; i++)
      ancestor = a1[i];
    return ancestor;
  }

  /**
   * Fades the region to 0.1 opacity over 100 ms, then shrinks its maximum width from its current
   * width to 0 over another 100 ms; the callback runs after both.
   */
  public static void animateHide(Region menu, EventHandler finished) {
    FadeTransition ft = new FadeTransition(Duration.millis(100), menu);
    ft.setFromValue(1.0);
    ft.setToValue(0.1);

    Timeline timeline = new Timeline();
    KeyValue kv = new KeyValue(menu.maxWidthProperty(), menu.getWidth());
    KeyFrame kf = new KeyFrame(Duration.millis(0), kv);
    timeline.getKeyFrames().add(kf);
    kv = new KeyValue(menu.maxWidthProperty(), 0);
    kf = new KeyFrame(Duration.millis(100), kv);
    timeline.getKeyFrames().add(kf);

    SequentialTransition seqTransition = new SequentialTransition();
    seqTransition.getChildren().addAll(ft, timeline);

    seqTransition.setOnFinished(finished);
    seqTransition.play();
  }

  /**
   * Fades down to 0.1 in 70 ms and back to full opacity in 70 ms, for 140 ms in total.
   */
  public static void animateFadeBlink(Region menu, EventHandler finished) {
    FadeTransition ft = new FadeTransition(Duration.millis(70), menu);
    ft.setFromValue(1.0);
    ft.setToValue(0.1);
    ft.setInterpolator(Interpolator.EASE_IN);
    FadeTransition ft2 = new FadeTransition(Duration.millis(70), menu);
    ft2.setFromValue(0.1);
    ft2.setInterpolator(Interpolator.EASE_OUT);
    ft2.setToValue(1.0);

    SequentialTransition seqTransition = new SequentialTransition();
    seqTransition.getChildren().addAll(ft, ft2);

    seqTransition.setOnFinished(finished);
    seqTransition.play();

  }

  /**
   * Grows the maximum width from 0 to the preferred width over 100 ms.
   */
  public static void animateExpand(Region menu, EventHandler finished) {
    double width = menu.getPrefWidth();
    Timeline timeline = new Timeline();
    KeyValue kv = new KeyValue(menu.maxWidthProperty(), 0);
    KeyFrame kf = new KeyFrame(Duration.millis(0), kv);
    timeline.getKeyFrames().add(kf);
    kv = new KeyValue(menu.maxWidthProperty(), width);
    kf = new KeyFrame(Duration.millis(100), kv);
    timeline.getKeyFrames().add(kf);
    timeline.setOnFinished(finished);
    timeline.play();
  }

  /**
   * Moves each region across by the other's width at the same time, so they appear to swap places.
   * The translations are reset to 0 before the callback runs, so both regions sit back at their
   * layout positions.
   */
  public static void animateSlideApart(Region left, Region right, EventHandler finished) {
    double rightWidth = right.getWidth();
    double leftWidth = left.getWidth();

    TranslateTransition transition1 = new TranslateTransition(Duration.millis(100), left);
    transition1.setFromX(0);
    transition1.setToX(rightWidth);
    TranslateTransition transition2 = new TranslateTransition(Duration.millis(100), right);
    transition2.setFromX(0);
    transition2.setToX(-leftWidth);
    ParallelTransition compoundTransition = new ParallelTransition(transition1, transition2);
    compoundTransition.setOnFinished(ev -> {
      left.setTranslateX(0);
      right.setTranslateX(0);
      finished.handle(ev);
    });
    compoundTransition.play();
  }

  public static void showError(String message, String header) {
    // showAndWait blocks the caller until the user closes the dialog.
    Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.OK);
    alert.setHeaderText(header);
    alert.setTitle("Blueprint");
    alert.showAndWait();
  }

  public static void showInfo(String message, String header) {
    Alert alert = new Alert(Alert.AlertType.INFORMATION, message, ButtonType.OK);
    alert.setHeaderText(header);
    alert.setTitle("Blueprint");
    alert.showAndWait();
  }

  /**
   * Arrays.copyOf keeps the first array's runtime type; lengths 2 and 3 give 5, with the second
   * array copied in at offset 2.
   */
  public static Object[] concatArrays(Object[] a, Object[]... rest) {
    int totalLength = a.length;
    for (Object[] arr : rest) {
      totalLength += arr.length;
    }
    Object[] result = Arrays.copyOf(a, totalLength);
    int offset = a.length;
    for (Object[] arr : rest) {
      System.arraycopy(arr, 0, result, offset, arr.length);
      offset += arr.length;
    }
    return result;
  }

  public static int[] concatIntArrays(int[] a, int[]... rest) {
    int totalLength = a.length;
    for (int[] arr : rest) {
      totalLength += arr.length;
    }
    int[] result = Arrays.copyOf(a, totalLength);
    int offset = a.length;
    for (int[] arr : rest) {
      System.arraycopy(arr, 0, result, offset, arr.length);
      offset += arr.length;
    }
    return result;
  }

  /**
   * Each element must be an Integer; any other type makes the cast fail.
   */
  public static int[] toIntArray(List list) {
    int[] result = new int[list.size()];
    for (int i = 0; i < result.length; i++)
      result[i] = ((Integer) list.get(i)).intValue();
    return result;
  }

  /**
   * On Windows the file sits under the APPDATA folder; on other systems it is a hidden dot-file in
   * the user's home directory.
   */
  public static File getConfigFile() {
    if (OsDetector.getOsType() == OsType.Windows)
      return new File(System.getenv("APPDATA") + "\\blueprint.ini");
    else
      return new File(System.getProperty("user.home") + "/.blueprint.ini");
  }

}
