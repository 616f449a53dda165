package com.jalnero.nolastseen.hiddenchat.nodoubletick.unseen;

/**
 * One chat message: the sender or conversation name, its text, the chat app it came from
 * ("WhatsApp" or "Messenger"), whether it is marked in the chat screen, and its stored row id.
 */
public class Model {

    private long id;
    private String name;
    private String text;
    private String pack;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
