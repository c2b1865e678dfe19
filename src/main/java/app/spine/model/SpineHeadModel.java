/*
 * Holds no fields here; toString returns a fixed text listing action, timeout, version,
 * haveoccasion and param, all as null.
 */
package app.spine.model;

import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * SpineHeadModel
 */
public class SpineHeadModel implements ProguardKeep {

    @Override
    public String toString() {
        return "SpineHeadModel{action='null', timeout='null', version='null', haveoccasion='null', param=null}";
    }
}
