// Stand-in host core: what one run of the host hands back (everything printed during the run, and its game directory).
package standin.host;

import java.nio.file.Path;

public record HostResult(String log, Path gameDir) {
}
