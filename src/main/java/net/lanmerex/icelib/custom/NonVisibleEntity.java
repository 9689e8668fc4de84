/*
 * Contract for an entity that can be cloned, reports its current option and toggles its
 * visibility.
 */
package net.lanmerex.icelib.custom;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.OptionObject;

public interface NonVisibleEntity extends IceEntity {


    Object clone();

    OptionObject getCurrentOption();

    void setVisible(boolean in);

    boolean isVisible();


}
