/*
 * The start command's launcher (see README): starts the stand-in server, then does only the engine's part under
 * Robolectric: creates Zl_card and calls the bridge's static methods named by -Dsteps, as the game's scripts would,
 * saving a PNG of the screen after the start and after each step into target/screens/.
 * Steps: "name" or "name(a,b,...)", separated by ';'. pay takes key=value pairs: pay(orderSerial=A1,productPrice=6).
 */
package stub.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        GameHost host = new GameHost();
        host.startGame();
        int n = 0;
        System.out.println("screen: " + host.screenshot(new File("target/screens/" + n + "-start.png")));
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String name = step.contains("(") ? step.substring(0, step.indexOf('(')) : step;
            List<String> args = new ArrayList<>();
            if (step.contains("(")) {
                for (String a : step.substring(step.indexOf('(') + 1, step.lastIndexOf(')')).split(",")) {
                    args.add(a.trim());
                }
            }
            Object result;
            if (name.equals("pay")) {
                String[] keys = new String[args.size()];
                String[] values = new String[args.size()];
                for (int i = 0; i < args.size(); i++) {
                    keys[i] = args.get(i).substring(0, args.get(i).indexOf('='));
                    values[i] = args.get(i).substring(args.get(i).indexOf('=') + 1);
                }
                result = host.call(name, keys, values);
            } else {
                result = host.call(name, args.toArray());
            }
            n++;
            System.out.println("step " + step + " -> " + result);
            System.out.println("screen: " + host.screenshot(new File("target/screens/" + n + "-" + name + ".png")));
        }
    }
}
