/*
 * A Swing action labelled "Perception Neuron..." that opens PerceptionNeuronDialog when performed.
 */
package com.dalmedex.icebox.engine3d.neuron;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PerceptionNeuronCreateAction extends AbstractAction{

    public PerceptionNeuronCreateAction() {
        super("Perception Neuron...");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        PerceptionNeuronDialog.open();
    }


}
