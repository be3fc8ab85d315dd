package de.valnetia.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class JTextEditorTest {

    /** As Edit records does it: all changes between begin and end of a compound edit are one undo step. */
    @Test
    void compoundEditIsUndoneWhole() throws Exception {
        JTextEditor editor = new JTextEditor(null, null);
        editor.setText("Start:");
        editor.beginCompoundEdit();
        // 150 separate inserts; a single undo must remove all of them, leaving "Start:".
        for (int i = 0; i < 150; i++)
            editor.getDocument().insertString(editor.getDocument().getLength(), "\n  SET A = " + i, null);
        editor.endCompoundEdit();
        editor.undo();
        assertEquals("Start:", editor.getText());
    }
}
