/*
 * Keeps lists keyed by an int list type in memory and mirrors each one to a JSON file in the
 * directory the supplier returns, using the Gson Type registered for that list type. A type must
 * be registered before its list can touch disk, because file() returns null for an unregistered
 * type; put then keeps the list only in memory and get never looks for a file. get falls back to
 * the file when memory has no copy and keeps what it reads, while put and setAt write through.
 * Every public method is synchronized on the instance, so both maps are guarded by one lock.
 */
package unnamed;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Lists kept by type: in memory, and as JSON files in the cache directory when there is one.
 * Invalidating a list drops its memory copy, so the next get reads the file again.
 */
public class ListCache {

    private final Gson gson = new Gson();
    /**
     * Asked again on every file lookup, so the directory may change or appear later; a null
     * directory means no type has a file.
     */
    private final Supplier<File> directory;
    /**
     * The Gson Type for each list type. Its presence also decides whether the type has a file at
     * all, and it is what fromJson and toJson use to rebuild and write the element type.
     */
    private final Map<Integer, Type> types = new HashMap<>();
    private final Map<Integer, ArrayList<?>> lists = new HashMap<>();

    public ListCache(Supplier<File> directory) {
        this.directory = directory;
    }

    public synchronized void register(int listType, Type type) {
        types.put(listType, type);
    }

    public synchronized ArrayList<?> get(int listType) {
        // The memory copy wins. The file is read only when memory has nothing, and only a
        // successful read is stored back in memory.
        ArrayList<?> list = lists.get(listType);
        File file = file(listType);
        if (list == null && file != null && file.exists()) {
            try (Reader reader = new FileReader(file)) {
                list = gson.fromJson(reader, types.get(listType));
                lists.put(listType, list);
            } catch (Exception e) {
                // A missing, unreadable or malformed file is only logged, and null is returned.
                // Memory is left as it was, so the next get tries the file again.
                DebugLog.log("ListCache", "cannot read " + file + ": " + e);
            }
        }
        return list;
    }

    public synchronized void put(int listType, ArrayList<?> data) {
        lists.put(listType, data);
        // Writes through to disk. A failed write is only logged, so the memory copy can be newer
        // than the file.
        save(listType);
    }

    public synchronized boolean isValid(int listType) {
        File file = file(listType);
        // This only checks that a memory copy or a file exists. It does not parse the file, so get
        // can still return null for a type that reports valid.
        return lists.get(listType) != null || (file != null && file.exists());
    }

    public synchronized void invalidate(int listType) {
        // The file stays, so the next get reads it back from disk. This differs from clear, which
        // also deletes the file.
        lists.remove(listType);
    }

    public synchronized void invalidateAll() {
        lists.clear();
    }

    public synchronized void clear(int listType) {
        lists.remove(listType);
        File file = file(listType);
        if (file != null) {
            // The result of delete is ignored. A file that could not be deleted would be read
            // again by a later get.
            file.delete();
        }
    }

    public synchronized void release() {
        lists.clear();
    }

    @SuppressWarnings("unchecked")
    public synchronized void setAt(int listType, int position, Object item) {
        ArrayList<Object> list = (ArrayList<Object>) get(listType);
        if (list == null) {
            list = new ArrayList<>();
        }
        // A position past the end appends. With 3 items, position 7 inserts at index 3. A negative
        // position still reaches add as negative, and add throws IndexOutOfBoundsException.
        list.add(Math.min(position, list.size()), item);
        // This is either the instance that get cached or a new list. put stores it and writes the
        // whole list to the file.
        put(listType, list);
    }

    public synchronized boolean contains(int listType, Object item) {
        ArrayList<?> list = get(listType);
        return list != null && list.contains(item);
    }

    private File file(int listType) {
        File dir = directory.get();
        // The file is named after the list type; for example, type 4 gives list_4.json in the
        // directory.
        return dir != null && types.containsKey(listType) ? new File(dir, "list_" + listType + ".json") : null;
    }

    private void save(int listType) {
        File file = file(listType);
        ArrayList<?> list = lists.get(listType);
        // There is nothing to write without a directory, a registered type or a memory copy.
        if (file == null || list == null) {
            return;
        }
        try (Writer writer = new FileWriter(file)) {
            gson.toJson(list, types.get(listType), writer);
        } catch (Exception e) {
            DebugLog.log("ListCache", "cannot write " + file + ": " + e);
        }
    }
}
