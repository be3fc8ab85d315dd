/*
 * A text area that adds key bindings (Backspace, Ctrl+Insert copy, Shift+Insert paste,
 * Shift+Delete cut) and an undo history that remembers the selection with each change.
 * EditorUndoableEditListener wraps every document edit, together with the selection at that
 * moment, and adds it to the manager held in the field undo. EditorUndoManager puts that selection
 * back on undo and redo. beginCompoundEdit and endCompoundEdit must be called as a pair: the first
 * swaps in a fresh manager and the second folds it into the saved one as a single step.
 * processKeyEvent maps Alt+Backspace to undo and Alt+Shift+Backspace to redo.
 */
package de.valnetia.util;

import javax.swing.JTextArea;

public class JTextEditor extends JTextArea {

   /**
    * The constructor loads these into the component's keymap, so deletion with Backspace goes
    * through the first binding here.
    */
   static final javax.swing.text.JTextComponent.KeyBinding[] defaultBindings = {
       new javax.swing.text.JTextComponent.KeyBinding(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_BACK_SPACE, 0), javax.swing.text.DefaultEditorKit.deletePrevCharAction),
       new javax.swing.text.JTextComponent.KeyBinding(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, java.awt.event.InputEvent.CTRL_MASK), javax.swing.text.DefaultEditorKit.copyAction),
       new javax.swing.text.JTextComponent.KeyBinding(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_INSERT, java.awt.event.InputEvent.SHIFT_MASK), javax.swing.text.DefaultEditorKit.pasteAction),
       new javax.swing.text.JTextComponent.KeyBinding(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DELETE, java.awt.event.InputEvent.SHIFT_MASK), javax.swing.text.DefaultEditorKit.cutAction)
   };


/**
 * Special JTextArea-caret to paint a block caret in overwrite-mode.
 */
    protected class EditorCaret extends javax.swing.text.DefaultCaret {

/**
 * Patches the paint to draw a block caret one character wide instead of the | the DefaultCaret usually draws.
 */
        public void paint(java.awt.Graphics g) {
            if (isVisible()) {
                try {
                    javax.swing.plaf.TextUI mapper = getComponent().getUI();
                    // Forward bias gives the box of the character after the caret offset, which
                    // the block then covers; an invalid offset throws BadLocationException and
                    // nothing is painted.
                    java.awt.Rectangle r = mapper.modelToView(getComponent(), getDot(), javax.swing.text.Position.Bias.Forward);
                    g.setColor(getComponent().getCaretColor());
                    // The block is as wide as "x" in the current font, minus one pixel;
                    // super.paint then also draws the normal line caret.
                    g.fillRect(r.x, r.y, (int)g.getFont().getStringBounds("x", ((java.awt.Graphics2D)g).getFontRenderContext()).getWidth() - 1, r.height);
                    super.paint(g);
                }
                catch (javax.swing.text.BadLocationException e) {}
            }
        }
    }

/**
 * UndoableEdit that saves the selection together with the wrapped edit.
 */
    protected class EditorUndoableEdit extends javax.swing.undo.CompoundEdit {

        /**
         * The selection at the time the wrapped edit was recorded; 0 until the setters are called.
         */
        int selectionStart, selectionEnd;

        public void setSelectionStart(int selectionStart) {
            this.selectionStart = selectionStart;
        }

        public void setSelectionEnd(int selectionEnd) {
            this.selectionEnd = selectionEnd;
        }

        public int getSelectionStart() {
            return selectionStart;
        }

        public int getSelectionEnd() {
            return selectionEnd;
        }
    }

/**
 * Special undo-manager to use EditorUndoableEdits and to set the selection.
 */
    public class EditorUndoManager extends javax.swing.undo.UndoManager {

        JTextEditor jTextEditor;

        public EditorUndoManager(JTextEditor jTextEditor) {
            super();
            this.jTextEditor = jTextEditor;
        }

        public void undo() {
            // The selection is read from the edit about to be undone and set before the text
            // change is reverted.
            javax.swing.undo.UndoableEdit uedit = editToBeUndone();
            if (uedit instanceof EditorUndoableEdit) {
                EditorUndoableEdit edit = (EditorUndoableEdit)uedit;
                jTextEditor.setSelectionStart(edit.getSelectionStart());
                jTextEditor.setSelectionEnd(edit.getSelectionEnd());
            }
            super.undo();
        }

        public void redo() {
            super.redo();
            // After super.redo, editToBeUndone returns the edit that was just redone, so the
            // selection recorded with it is restored.
            javax.swing.undo.UndoableEdit uedit = editToBeUndone();
            if (uedit instanceof EditorUndoableEdit) {
                EditorUndoableEdit edit = (EditorUndoableEdit)uedit;
                jTextEditor.setSelectionStart(edit.getSelectionStart());
                jTextEditor.setSelectionEnd(edit.getSelectionEnd());
            }
        }
    }

/**
 * The undo/redo-list for editor.
 */
    public EditorUndoManager undo = new EditorUndoManager(this);

/**
 * Temp-storage for undo during a compound-edit.
 */
    protected EditorUndoManager saveUndo;

/**
 * Flag for editor-mode insert/overwrite. Defaults to insert.
 */
    protected boolean overwriteMode = false;

/**
 * Patches the UndoableEdits by an UndoableEdit to save the selections
 */
    protected class EditorUndoableEditListener implements javax.swing.event.UndoableEditListener {

        JTextEditor jTextEditor;

        public EditorUndoableEditListener(JTextEditor jTextEditor) {
            super();
            this.jTextEditor = jTextEditor;
        }

        public void undoableEditHappened(javax.swing.event.UndoableEditEvent e) {
            EditorUndoableEdit edit = new EditorUndoableEdit();
            edit.setSelectionStart(jTextEditor.getSelectionStart());
            edit.setSelectionEnd(jTextEditor.getSelectionEnd());
            // end() closes the compound; if it stayed open, the manager's next addEdit would be
            // absorbed into this edit instead of becoming its own step.
            edit.addEdit(e.getEdit());
            edit.end();
            // Reads the outer field at event time, so during a compound edit the wrapped edits go
            // into the temporary manager.
            undo.addEdit(edit);
        }
    }

    /**
     * Simple Documentlistener.
     */
    protected class EditorDocumentListener implements javax.swing.event.DocumentListener {
        /**
         * Empty implementation; the constructor registers whatever listener the caller passes
         * instead.
         */
        public void insertUpdate(javax.swing.event.DocumentEvent e) {}
        public void removeUpdate(javax.swing.event.DocumentEvent e) {}
        public void changedUpdate(javax.swing.event.DocumentEvent e) {}
    };

/**
 * Standard constructor
 */
    public JTextEditor(javax.swing.event.DocumentListener documentListener, javax.swing.event.UndoableEditListener undoableEditListener) {
        super();

        javax.swing.text.Keymap k = getKeymap();
        javax.swing.text.JTextComponent.loadKeymap(k, defaultBindings, getActions());
        getDocument().addDocumentListener(documentListener);
        getDocument().addUndoableEditListener(undoableEditListener);
        // Registered after the caller's listener. This is the only place that feeds the
        // selection-aware undo history.
        getDocument().addUndoableEditListener(new EditorUndoableEditListener(this));
    }

    public boolean canUndo() {
        return undo.canUndo();
    }

    public boolean canRedo() {
        return undo.canRedo();
    }

    public void discardAllEdits() {
        undo.discardAllEdits();
    }

    public void undo() {
        undo.undo();
    }

    public void redo() {
        undo.redo();
    }

/**
 * begin a new compoundEdit. undo to compoundEdit will be saved until endCompoundEdit().
 * compoundEdit will then be saved to undo-buffer in one undo-step
 */
    public void beginCompoundEdit() {
        // A second begin while one is open does nothing. A limit of -1 means the temporary manager
        // never trims its edits.
        if (saveUndo == null) {
            saveUndo = undo;
            undo = new EditorUndoManager(this);
            undo.setLimit(-1);
        }
    }

/**
 * saves the compoundEdit to undo and returns undo to save undo-buffer
 */
    public void endCompoundEdit() {
        if (saveUndo != null) {
            undo.end();
            if (canUndo()) {
                // The closed inner manager is added as one edit. Undoing it from the outer manager
                // is not an EditorUndoableEdit, so that step restores no selection.
                saveUndo.addEdit(undo);
            }
            undo = saveUndo;
            saveUndo = null;
        }
    }

 /*
 * patches processKeyEvent by consuming the backspace-typed, handling Alt+Backspace as undo
 * and Alt+Shift+Backspace as redo, and calling processKeyEvent on TextEditor otherwise.
 */
    protected void processKeyEvent(java.awt.event.KeyEvent e) {

        // The Backspace key binding already deletes on the key press; the typed '\b' is consumed
        // so the text area does not handle it a second time.
        if ((e.getKeyChar() == '\b') && (e.getID() == java.awt.event.KeyEvent.KEY_TYPED)) {
            e.consume();	// key-binding does it...
        }
        else if ((e.getKeyCode() == java.awt.event.KeyEvent.VK_BACK_SPACE) &&
                 (e.getModifiers()== java.awt.event.InputEvent.ALT_MASK)) {
            // Modifiers are compared with ==, so a chord with any other extra modifier falls
            // through to normal handling. Only KEY_PRESSED undoes, but typed and released events
            // are consumed as well.
            if ((e.getID() == java.awt.event.KeyEvent.KEY_PRESSED) && undo.canUndo()) {
                undo.undo();
            }
            e.consume();
        }
        else if ((e.getKeyCode() == java.awt.event.KeyEvent.VK_BACK_SPACE) &&
                 (e.getModifiers()== (java.awt.event.InputEvent.ALT_MASK | java.awt.event.InputEvent.SHIFT_MASK))) {
            if ((e.getID() == java.awt.event.KeyEvent.KEY_PRESSED) && undo.canRedo()) {
                undo.redo();
            }
            e.consume();
        }
        else {
            super.processKeyEvent(e);
        }
    }

}
