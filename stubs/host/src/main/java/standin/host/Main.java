// Stand-in host core: command line entry: Main <neoforge|forge|fabric> <script-file|-> [gameDir].
package standin.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || args.length > 3) {
            System.err.println("usage: standin.host.Main <neoforge|forge|fabric> <script-file|-> [gameDir]");
            System.exit(2);
        }
        List<String> lines = args[1].equals("-")
            ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().toList()
            : Files.readAllLines(Path.of(args[1]));
        Path gameDir;
        if (args.length == 3) {
            gameDir = Path.of(args[2]);
        } else {
            gameDir = Files.createTempDirectory("gpushift-game");
            System.out.println("game dir: " + gameDir);
        }
        Host.run(args[0], lines, gameDir, Set.of());
        System.exit(0);
    }
}
