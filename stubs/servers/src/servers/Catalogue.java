// The stand-ins' catalogue: the data folder they are seeded from (stubs/servers/catalogue by default).
// json_eventos2.json is the back office's app document, modulos/<id>.json each module's configuration,
// usuarios.json the seed users, portal.json the portal's services, twitter.json the tweets, and
// contenido/ the content files (a folder there is served as <folder>.zip). "{base}" in a text file
// stands for the back office's own address.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Catalogue {

    public final File dir;
    public final String base;

    Catalogue(File dir, String base) throws IOException {
        this.dir = dir.getCanonicalFile();
        this.base = base;
        if (!new File(this.dir, "json_eventos2.json").isFile()) {
            throw new IOException("no catalogue in " + this.dir);
        }
    }

    /** A JSON file of the catalogue, read anew on each call; null when it is not there. */
    public JsonElement json(String path) throws IOException {
        File file = new File(dir, path);
        if (!file.isFile()) return null;
        return JsonParser.parseString(text(file));
    }

    public JsonObject eventos() throws IOException {
        return json("json_eventos2.json").getAsJsonObject();
    }

    /** The configuration array of a module, or null. */
    public JsonArray moduleConfiguration(int moduleId) throws IOException {
        JsonElement config = json("modulos/" + moduleId + ".json");
        return config == null ? null : config.getAsJsonArray();
    }

    /**
     * The full JSON of an event as the socket carries it (TWEvent.getEventFromJSON): a campaign's
     * event with its CampaignRef, File and ThumbnailFile, or an event of a module configuration.
     */
    public JsonObject event(int eventId) throws IOException {
        JsonObject eventos = eventos();
        for (JsonElement c : eventos.getAsJsonArray("Campaings")) {
            JsonObject campaign = c.getAsJsonObject();
            for (JsonElement e : campaign.getAsJsonArray("Events")) {
                JsonObject event = e.getAsJsonObject();
                if (event.get("Id").getAsInt() != eventId) continue;
                JsonObject full = event.deepCopy();
                full.addProperty("CampaignRef", campaign.get("Id").getAsInt());
                JsonObject file = file(eventos, full.get("FileTag"));
                if (file != null) full.add("File", file);
                JsonObject thumbnail = file(eventos, full.get("Thumbnail"));
                if (thumbnail != null) full.add("ThumbnailFile", thumbnail);
                return full;
            }
        }
        File[] configs = new File(dir, "modulos").listFiles();
        if (configs != null) {
            for (File config : configs) {
                for (JsonElement e : JsonParser.parseString(text(config)).getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.has("EventType") && item.has("Id") && item.get("Id").getAsInt() == eventId) return item;
                }
            }
        }
        return null;
    }

    private static JsonObject file(JsonObject eventos, JsonElement id) {
        if (id == null) return null;
        for (JsonElement f : eventos.getAsJsonArray("Files")) {
            if (f.getAsJsonObject().get("Id").getAsString().equals(id.getAsString())) return f.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /** A coach of the coaching configurations (statsItem: all stat items of its configuration; coaches: itself), or null. */
    public JsonObject coach(int coachId) throws IOException {
        File[] configs = new File(dir, "modulos").listFiles();
        if (configs == null) return null;
        for (File config : configs) {
            for (JsonElement e : JsonParser.parseString(text(config)).getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                if (!item.has("Coaches")) continue;
                for (JsonElement c : item.getAsJsonArray("Coaches")) {
                    JsonObject coach = c.getAsJsonObject();
                    if (coach.get("id").getAsInt() != coachId) continue;
                    JsonObject reply = new JsonObject();
                    reply.add("statsItem", item.getAsJsonArray("statItems").deepCopy());
                    JsonArray coaches = new JsonArray();
                    coaches.add(coach);
                    reply.add("coaches", coaches);
                    return reply;
                }
            }
        }
        return null;
    }

    /** A content file of contenido/, or a folder there zipped; null when neither exists. */
    public byte[] content(String path) throws IOException {
        File root = new File(dir, "contenido").getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) return null;
        if (file.isFile()) return bytes(file);
        File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
        if (!path.endsWith(".zip") || !folder.isDirectory()) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            File[] entries = folder.listFiles();
            java.util.Arrays.sort(entries);
            for (File entry : entries) {
                if (!entry.isFile()) continue;
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(bytes(entry));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private byte[] bytes(File file) throws IOException {
        String name = file.getName();
        if (name.endsWith(".json") || name.endsWith(".html") || name.endsWith(".txt")) {
            return text(file).getBytes(StandardCharsets.UTF_8);
        }
        return Files.readAllBytes(file.toPath());
    }

    private String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
    }
}
