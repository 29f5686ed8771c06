package com.fenbevel.print.printmanager.print.template;

import java.util.List;

/**
 * A print template as TemplateManager reads it from JSON: id, printer type, name and its lines.
 */
public class Template {
    private int id;
    private int type;
    private String name;
    private List<Line> lines;

    public List<Line> getLines() {
        return lines;
    }
}
