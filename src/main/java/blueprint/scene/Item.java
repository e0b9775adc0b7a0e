/*
 * Base node of the scene tree. Each item has a fixed id, an x and y position relative to its
 * parent held in JavaFX properties, an ordered observable child list, and a parent link kept by
 * addChild and removeChild; subclasses supply width and height. hitTest and collectMatches walk
 * the tree top-down, and hitTest shifts the coordinates into each child's frame as it goes. save
 * writes the item and its children as nested JSON with the class name, and load rebuilds the
 * children reflectively through each class's public int constructor before subclasses read their
 * own fields.
 */
package blueprint.scene;

import blueprint.doc.Model;

import common.ChildContainer;
import blueprint.io.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Item implements ChildContainer, Iterable<Item> {
    /**
     * Set once at construction; findByIds matches on it, and load passes saved ids into child
     * constructors.
     */
    public final int id;

    public Item(int id) {
        this.id = id;
    }

    public void setPosition(int x, int y) {
        this.x.set(x);
        this.y.set(y);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * The position of this item relative to the parent
     */
    public final IntegerProperty x = new SimpleIntegerProperty(0);

    public final IntegerProperty y = new SimpleIntegerProperty(0);

    /**
     * Appends to the end of the list, which sets hit-test priority. The item's parent link is
     * overwritten, but no former parent's list is changed.
     */
    public void addChild(Item item) {
        children.add(item);
        item.parent = this;
    }

    public void removeChild(Item item) {
        children.remove(item);
        item.parent = null;
    }

    public int getX() {
        return x.get();
    }

    public int getY() {
        return y.get();
    }

    private ObservableList<Item> children = FXCollections.observableArrayList();

    @Override
    public ObservableList<Item> getChildren() {
        return children;
    }

    private Item parent = null;

    public Item getParent() {
        return parent;
    }

    /**
     * Takes a point in the parent's coordinates, and the right and bottom edges are excluded. An
     * item at 10,10 sized 20x20 contains 15,25 and passes 5,15 to its children, but it misses
     * 30,10. The first child in list order that hits wins; if none does, the item itself is
     * returned.
     */
    public Item hitTest(int x, int y) {
        if (x >= getX() && y >= getY() && x < getX() + getWidth() && y < getY() + getHeight()) {
            x -= getX();
            y -= getY();
            for (Item child : children) {
                Item result = child.hitTest(x, y);
                if (result != null) {
                    return result;
                }
            }
            return this;
        } else {
            return null;
        }
    }

    /**
     * Moves the item by the given offset, never past zero.
     */
    public void moveBy(int x, int y) {
        // Clamps at zero: with x 3, moveBy(-5, 0) leaves x at 0.
        this.x.set(Math.max(this.x.get() + x, 0));
        this.y.set(Math.max(this.y.get() + y, 0));
    }

    @Override
    public Iterator<Item> iterator() {
        // Iterates direct children only; forEachDescendant covers the whole subtree.
        return children.iterator();
    }

    /**
     * Compares exact runtime classes, so instances of subclasses of componentClass are dropped.
     */
    public List findChildren(Class componentClass, boolean recursive) {
        if (recursive) {
            throw new UnsupportedOperationException("not implemented");
        }
        List list = new ArrayList();
        list.addAll(getChildren());
        list.removeIf(component -> component.getClass() != componentClass);
        return list;
    }

    /**
     * Visits this item first, then each child's subtree in list order.
     */
    public void forEachDescendant(Consumer consumer) {
        consumer.accept(this);
        children.forEach(child -> child.forEachDescendant(consumer));
    }

    /**
     * The class name lets load find which subclass to construct; subclasses add their own keys
     * after calling this.
     */
    public JSONObject save() {
        JSONObject json = new JSONObject();
        json.put("class", getClass().getName());
        json.put("x", x.get());
        json.put("y", y.get());
        json.put("id", id);
        JSONArray children = new JSONArray();
        for (Item child : this.children) {
            children.put(child.save());
        }
        json.put("children", children);
        return json;
    }

    /**
     * SneakyThrows lets reflective exceptions such as ClassNotFoundException pass out unchecked.
     */
    @SneakyThrows
    public void load(JSONObject json, Model model) {
        x.set(json.getInt("x"));
        y.set(json.getInt("y"));

        // Loaded children are appended to any existing children rather than replacing them.
        JSONArray children = json.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            JSONObject childJson = children.getJSONObject(i);
            int id;
            if (childJson.has("id")) {
                id = childJson.getInt("id");
            } else {
                // A child saved without an id gets a fresh one from IdGenerator.next().
                id = IdGenerator.next();
            }
            // Both read and generated ids pass through IdGenerator.reserve.
            IdGenerator.reserve(id);
            // The class is looked up without initialising it, and it must subclass Item and have a
            // public constructor taking an int id.
            Class<? extends Item> childClass = Class.forName(childJson.getString("class"), false, Item.class.getClassLoader()).asSubclass(Item.class);
            Item child = childClass.getConstructor(int.class).newInstance(id);
            // The child loads its own subtree before it is attached, so its parent is still null
            // during its load.
            child.load(childJson, model);
            addChild(child);
        }
    }

    public int getId() {
        return id;
    }

    /**
     * Works on a copy of ids, so the caller's collection is untouched and duplicate ids collapse;
     * results come in pre-order.
     */
    public Collection<Item> findByIds(Collection ids) {
        ids = new HashSet<>(ids);
        Collection collection = new LinkedList();
        collectMatches(collection, (Set<Integer>) ids);
        return collection;
    }

    private void collectMatches(Collection matches, Set<Integer> ids) {
        // Removing each found id lets the search stop early. With ids 3 and 7, once both are found
        // the set is empty and no further children are visited.
        if (ids.remove(id)) {
            matches.add(this);
        }
        for (Iterator iterator = getChildren().iterator(); iterator.hasNext(); ) {
            Item child = (Item)iterator.next();
            if (ids.size() == 0) {
                break;
            }
            child.collectMatches(matches, ids);
        }
    }

}
