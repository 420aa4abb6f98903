package pivot;

import java.util.ArrayList;

import app.codec.TextBuffer;

/**
 * An item of a manual group field: a named group of items of the field grouped.
 */
public class GroupItem extends SortableItem
{
    private final ArrayList members = new ArrayList();

    GroupItem(TextBuffer name)
    {
        super(name);
    }

    void addMember(PivotItem2 item)
    {
        // Members keep the order they were added in, and an item added twice is listed twice.
        members.add(item);
    }

    int getMemberCount()
    {
        return members.size();
    }

    PivotItem2 getMember(int i)
    {
        return (PivotItem2) members.get(i);
    }
}
