/*
 * Supplies Dutch user-interface text as a ListResourceBundle: each row of a static two-dimensional
 * table pairs a lookup key with its Dutch string. The table covers menu labels and their
 * one-letter mnemonics, dialog titles, status-bar and licence messages, macro-compiler errors and
 * simulator prompts. The only method hands the table to the ListResourceBundle machinery, which
 * indexes it by key on first lookup. Some values hold {0}, {1} and {2} placeholders and ''{0}''
 * quoting, the syntax of java.text.MessageFormat. One value, dd.MM.yyyy, is a date pattern in
 * SimpleDateFormat syntax.
 */
package de.valnetia.winmobi;

import java.util.ListResourceBundle;

/**
 * Naming follows the ResourceBundle convention of base name plus locale suffix, so a bundle
 * request with a Dutch locale selects this class. Keys missing from the table fall back to the
 * parent bundle if one is set, and a key found in no bundle raises MissingResourceException. The
 * table is declared as new String[][] but typed Object[][]. Java arrays are covariant, so putting
 * a non-String value into it at runtime would throw ArrayStoreException. ListResourceBundle reads
 * only columns 0 and 1 of each row, so the third entry in the btnOK_Text row is never seen.
 */
public class Res_nl
  extends ListResourceBundle
{

    //Holländische Übersetzung
	
  static final Object[][] contents= new String[][]
  {
    {"Achtung", "Waarschuwing"},
    {"Alle_Dateien", "Alle Bestanden"},
    {"Datendateien", "Data bestanden"},
    {"Die_letzten_Aenderungen", "Laatste wijziginigen niet opgeslagen!\n"},
    {"Es_werden_alle_zum",    "Alle bestanden in de projekt map worden "+
                              "verwijderd.\r\n"},
    {"Dateien_geloescht",     "Doorgaan ?"},
    {"FrameOpenProject_Title","Selecteer een project"},
    {"In_der_Demoversion", "In Demo kan de Mobida Uitvoermodule niet worden gewijzigd!"},
    {"Makroenginedatei", "Macro uitvoer bestand"},
    {"Soll_dies_jetzt", "Wilt U nu opslaan?"},
    {"Stammdaten_gesendet", "Database verzonden"},
    {"Title", "MobiXpert                                         "+
     "(C) Voorbeeld BV"},
    {"Uebertragung_korrekt", "Overdracht succesvol?"},
    {"Warnungen_", " Waarschuwing"},
    {"WinMobi_", "MobiXpert - "},
    // Menu entries
    {"menuFile_Mnemonic",        "B"},
    {"menuFile_Text",            "Bestand"},
    {"itemNew_Text",             "Nieuw..."},
    {"itemNew_Mnemonic",         "N"},
    {"itemOpen_Text",            "Open project..."},
    {"itemOpen_Mnemonic",        "O"},
    {"itemClose_Text",           "Sluit Project"},
    {"itemClose_Mnemonic",       "S"},
    {"itemProjectProperties_Text", "Project Eigenschappen..."},
    {"itemProjectProperties_Mnemonic", "P"},
    {"itemSaveAs_Text",          "Project Opslaan als..."},
    {"itemSaveAs_Mnemonic",      "P"},
    {"itemSave_Text",            "Project Opslaan"},
    {"itemSave_Mnemonic",        "R"},
    {"itemErase_Text",           "Verwijder Project..."},
    {"itemErase_Mnemonic",       "V"},
    {"itemExit_Text",            "Afsluiten"},
    {"itemExit_Mnemonic",        "A"},

    {"menuEdit_Text",            "Wijzig"},
    {"menuEdit_Mnemonic",        "W"},
    {"itemCut_Text",             "Knippen"},
    {"itemCut_Mnemonic",         "N"},
    {"itemCopy_Text",            "Kopieer"},
    {"itemCopy_Mnemonic",        "K"},
    {"itemPaste_Text",           "Invoegen"},
    {"itemPaste_Mnemonic",       "I"},
    {"itemUndo_Text",            "Ongedaan"},
    {"itemUndo_Mnemonic",        "O"},
    {"itemRedo_Text",            "Herhaal"},
    {"itemRedo_Mnemonic",        "H"},
    {"itemDelete_Text",          "Verwijderen"},
    {"itemDelete_Mnemonic",      "V"},
    {"menuExpert_Text",          "Assistenten"},
    {"menuExpert_Mnemonic",      "A"},
    {"menuView_Text",            "Toon"},
    {"menuView_Mnemonic",        "T"},
    {"itemEditRecords_Text",     "Record definitie..."},
    {"itemEditRecords_Mnemonic", "R"},
    {"itemSendData_Text",        "Zend Database..."},
    {"itemSendData_Mnemonic",    "D"},
    {"itemSendProg_Text",        "Zend Programma..."},
    {"itemSendProg_Mnemonic",    "P"},
    {"itemToolbox_Text",         "Gereedschap..."},
    {"itemToolbox_Mnemonic",     "G"},
    {"menuLanguage_Text",        "Taal"},
    {"menuLanguage_Mnemonic",    "T"},
    {"itemReceiveData_Text",     "Ontvangen Data..."},
    {"itemReceiveData_Mnemonic", "O"},
    {"itemCompileMacro_Text",    "Compileer Macro"},
    {"itemCompileMacro_Mnemonic","C"},
    {"itemShowProject_Text",     "Toon Bron Code"},
    {"itemShowProject_Mnemonic", "T"},
    // Simulator keys
    {"itemSimulate_Text",        "Start Simulatie..."},
    {"itemSimulate_Mnemonic",    "S"},
    // Mobida keys
    {"menuMobida_Text",          "Mobida"},
    {"menuMobida_Mnemonic",      "M"},
    {"itemMessage_Text",         "Boodschappen"},
    {"itemMessage_Mnemonic",     "B"},
    {"itemMacroPatch_Text",      "Maak Macrofile"},
    {"itemMacroPatch_Mnemonic",  "M"},
    {"menuHelp_Text",            "Help"},
    {"menuHelp_Mnemonic",        "H"},
    {"itemAbout_Text",           "Over..."},
    {"itemAbout_Mnemonic",       "O"},
    {"itemHelp_Text",            "Help..."},
    {"itemHelp_Mnemonic",        "H"},
    {"itemLizenz_Text",          "Licentie..."},
    {"itemLizenz_Mnemonic",      "L"},

    // File chooser
    {"jFileChooser_DialogTitle1", "Ontvang Data"},
    {"jFileChooser_DialogTitle2", "Bewaar Macroproject"},
    {"jFileChooser_DialogTitle3", "Zend Database"},
    {"jFileChooser_FileFilter1",  "Macro Project Bestanden"},

    //Status Bar
    {"statusBar_Text_Uebersetzt","{0} gecompileerd naar{1}. "},
    {"statusBar_Text_ZeileSpalte","Rij{0} Kolom{1}"},
    {"statusBar_Text_Uebersetze","Compileren "},
    {"statusBar_Text_ErrWarn",   "Er traden{0} Fouten en{1} "+
                                 "Waarschuwingen op"},
    {"statusBar_Text_Error",     "Fout: "},
    {"statusBar_Text_Patche",    "Oplossing "},
    {"statusBar_Text_Gepatched", "{0} opgeslost."},
    {"statusBar_Text_Speicherfehler", "Fout bij Opslaan van "},

    //Project Properties
    {"lblTitle_Text",            "Tietel :"},
    {"lblComment_Text",          "Kommentaar :"},
    {"WinMobi_Eigenschaften",    "MobiXpert Eigenschappen"},

    // Language Restart
    {"Sprachenumstellung", "Om de taal verandering te activeren\n"+
      "is een herstart noodzakelijk.\nWilt U doorgaan?"},

    // Lizenz ListResourceBundle

    {"Benutzerlizenz",           "Gebruikers Licentie"},
    {"Fehler_beim_Laden_der",    "Fout bij laden van Configuratie"},
    {"ungueltige_Lizenz",        "Ongeldige Licentie"},
    {"unbefristete_Lizenz",      "Ongelimiteerde Licentie"},
    {"Demolizenz",               "Demo Licentie"},
    {"Lizenz_gueltig_ab",        "Licentie ongeldig vanaf "},
    {"Lizenz_abgelaufen_am", "Licentie verloopt op "},
    {"Lizenz_gueltig_bis",       "Licentie geldig tot "},
    {"Fehler_beim_Speichern", "Fout bij opslaam configuratie"},
    {"Datumsformat", "dd.MM.yyyy"},

    // FormLizenz
    {"FormLizenz_Version",              "Versie"},
    {"FormLizenz_Profilizenzdaten",     "Profi Licentie gegevens"},
    {"FormLizenz_btnDemo_Text",         "Profi / Demo"},
    {"FormLizenz_btnDemo_ActionCommand", "Demo"},
    {"FormLizenz_btnUser_Text",          "Gebruiker"},
    {"FormLizenz_lblDate_Text",          "Licentie Datum"},
    {"FormLizenz_lblDays_Text",          "Licentie geldig tot"},
    {"FormLizenz_lblCode_Text",          "Licentie Code"},
    {"FormLizenz_lblDays2_Text",         "Dagen"},
    {"FormLizenz_Title", "Licentie"},
    {"FormLizenz_lblInfo_Text",          "Laat alles open voor demo licentie"},
    {"FormLizenz_Benutzerlizenz1", "Gebruikers Licentie"},
    {"FormLizenz_lblInfo_Text2",         "Ongeldige Datum"},
    {"FormLizenz_lblInfo_Text1",         "Ongeldige dagen"},
    {"FormLizenz_Sie_haben_eine_n",      "U heeft\n"},
    {"FormLizenz_Lizenzdaten_OK",        "Liecntie gegevens in orde"},
    // Transfer

    {"Konnte_Comport",       "Kan CommPort{0} niet openen"},
    {"Ungueltiger",          "Ongeldig type"},
    {"Fehler",               "Fout"},
    {"Programmuebertragung", "Programma overdarcht niet ondersteund.\n "+
                             "Draag{0}over met APPLOAD.EXE."},
    {"Hinweis",                      "Informatie"},
    //ToolBox
    {"Keine_Toolbox_verf",           "Geen Gereedschap beschikbaar"},

    //Redefine Records Dialog
    {"FrameEditRecItem_Datensatz",   "Record"},
    {"FrameEditRecItem_Title",       "Wijzig{0}"},
    {"FrameEditRecItem_editName_Text", "Nieuw record"},
    {"FrameEditRecItem_Datenfeld",   "Wijzig Veld{0}"},
    {"FrameEditRecItem_fuer",        " voor "},
    {"FrameEditRecItem_lblName_Text", "Naam:"},
    {"FrameEditRecItem_lblStart_Text", "Waarde om to beginnen:"},
    {"FrameEditRecItem_lblTyp_Text", "Type"},
    {"FrameEditRecItem_lblFormat_Text", "Formaat:"},
    {"FrameEditRecItem_lblLen_Text", "Cijfers voor komma:"},
    {"FrameEditRecItem_lblFrac_Text", "Cijfers achter komma:"},
    {"FrameEditRecItem_btnChange_Text", "Verander naar Karakters"},
    {"FrameEditRecItem_lblName_Text1", "Tekst:"},
    {"FrameEditRecItem_lblName_Text2", "Naam:"},
    {"FrameEditRecItem_lblLen_Text1", "Lengte"},
    {"FrameEditRecItem_editTyp_Text", "Karakter veld"},
    {"FrameEditRecItem_editTyp_Text1", "Cijfer veld"},
    {"FrameEditRecItem_editTyp_Text2", "Datum veld"},
    {"FrameEditRecItem_editTyp_Text3", "Tijd veld"},
    {"FrameEditRecItem_editTyp_Text4", "Vaste tekst"},
    {"FrameEditRecItem_btnChange_Text1", "Verander naar nummeriek"},
    {"FrameEditRecItem_editName_Text1", "Nieuw Veld"},
    {"FrameEditRecItem_Reservierte_Woerter_k","Gereserveerde naam kan niet als \nas record naam worden gebruikt!"},
    {"FrameEditRecItem_Datensatzname_darf","Record namen kunnen eenmalig gebruikt worden!"},
    {"FrameEditRecItem_Reservierte_Woerter_k1","Gereserveerde namen kunnen niet \nals veldnamen gebruikt worden!"},
    {"FrameEditRecItem_Feldname_darf_nur","Veldnamen kunnen eenmalig \nper record gebruikt worden!"},

    {"FrameEditRecords_btnEdit_Text",            "Wijzig..."},
    {"FrameEditRecords_btnDelete_Text",          "Verwijder..."},
    {"FrameEditRecords_btnNew_Text",             "Toevoegen..."},
    {"FrameEditRecords_btnUp_Text",              "Op"},
    {"FrameEditRecords_btnDown_Text",            "Neer"},
    {"FrameEditRecords_Title",                   "Wijzig Records"},
    {"FrameEditRecords_Nur_maximal",             "Een maximum van"},
    {"FrameEditRecords_Datensaetze_sind",        " records zijn toegestaan"},
    {"FrameEditRecords_Felder_sind_erlaubt_",    " velden zijn toegestaan"},

    // Help
    {"FrameHelp_Title",                          "MobiXpert - Help"},
    {"FrameHelp_textHelp_Page",                  "file:help/mobixpert.htm"},
    // Add Item Type Frame
    {"FrameItemTyp_lblTyp_Text",                 "Welk type toevoegen?"},
    {"FrameItemTyp_Title",                       "Record/veld toevoegen"},
    {"FrameItemTyp_btnRec_Text",                 "Record"},
    {"FrameItemTyp_btnAlpha_Text",               "Karakter Veld"},
    {"FrameItemTyp_btnNum_Text",                 "Nummer Veld"},
    {"FrameItemTyp_btnDate_Text",                "Datum Veld"},
    {"FrameItemTyp_btnTime_Text",                "Tijd Veld"},
    {"FrameItemTyp_btnConst_Text",               "Vaste Tekst"},
    // Mobida Simulator frame
    {"FrameMobida_btnClose_ToolTipText",         "Verlaat Simulatie"},

    {"btnOK_Text",                               "OK", "OK"},
    {"btnYES_Text",                              "Ja"},
    {"btnNO_Text",                               "Nee"},
    {"btnCancel_Text",                           "Afbreken"},
    {"btnClose_Text",                            "Sluiten"},
    {"btnInfo_ToolTipText",                      "Over..."},
    {"btnHelp_ToolTipText",                      "Help..."},
    {"btnSimulate_ToolTipText",                  "Start Simulatie..."},
    {"btnCompileMacro_ToolTipText",              "Complieer Macro"},
    {"btnRedo_ToolTipText",                      "Herhaal"},
    {"btnProjectProperties_ToolTipText",         "Project eigenschappen..."},

    {"FrameMobida_btnShowData_Text",             "Toon Data"},

    // New Wizard Frame
    {"FrameNew_Bitte_geben_Sie_einen",          "Geef Project een Naam!"},
    {"FrameNew_Es_existiert_bereits",           "Project bestaat reeds!"},

    {"FrameNew_btnPrev_Text",                   "< Vorig"},
    {"FrameNew_btnNext_Text",                   "Volgende >"},
    {"FrameNew_Title",                          "Project Assistent stap {0} van {1}"},
    {"FrameNew_btnFinish_Text",                 "Voltooid"},
    {"FrameNew_lblProject_Text",                "Project Naam"},
    {"FrameNew_jLabel1_Text",                   "Uw nieuw project."},
    {"FrameNew_jLabel2_Text",                   "Selecteer 'Voltooien' om te generern"},
    {"FrameNew_lblVorlage_Text",                "Selecteer een voorbeeld :"},
    {"FrameNew_jLabel3_Text",                   "Op uw wens toon de teksten."},
    {"FrameNew_jLabel4_Text",                   "Hier veranderd U de "},
    {"FrameNew_lblTextDescription_Text",        "Teksten :"},
    {"FrameNew_jLabel5_Text",                   "Verander Record Formaat :"},
    {"FrameNew_btnEditRecords_Text",            "Verander Record Formaat..."},
    {"FrameNew_lblText_Text1",                  " van max. "},
    {"FrameNew_lblText_Text2",                  " Karakters"},
    // AboutBox
    {"FrameAbout_Programm_zum_Erzeugen",        "Programma om macros samen te stellen en te testen"},
    {"FrameAbout_label6_Text",                  "voor mobiele data terminals"},
    {"FrameAbout_Title",                        "Over"},
    {"FrameAbout_label3_Text",                  "Programmeur: Jan Voorbeeld"},
    {"lblLizenz_Text",                          "Licentie"},
    // Project Properties
    {"FrameProperties_lblTermTyp_Text",          "Terminaltype :"},
    {"FrameProperties_lblDataBaudrate_Text",     "Communicatie-snelheid om data naar "+
                                                 "terminal te sturen :"},
    {"FrameProperties_lblComport_Text",          "Seriele communicatie-poort :"},
    {"FrameProperties_Title",                    "Project eigenschappen"},
    {"FrameProperties_lblProgBaudrate_Text",     "Communicatie-snelheid om programma te sturen :"},
    {"FrameProperties_lblDataBaudrate1_Text",    "Communicatie-snelheid om data van terminal te "+
                                                 "ontvangen :"},
    {"FrameProperties_lblComment_Text1",         "Kommentaar :"},
    {"FrameProperties_lblTitle_Text1",           "Titel :"},
    {"FrameProperties_lblAuthor_Text",           "Auteur :"},
    {"FrameProperties_lblEngine_Text",           "Macroengine :"},
    {"FrameProperties_Allgemein",                "Algemeen"},
    {"Terminal",                                 "Terminal"},
    // Receive Data
    {"FrameReceive_lblStatus_Text",              "Start Transfer op de Terminal"},
    {"FrameReceive_Title",                       "Ontvangst Data"},
    {"FrameReceive_lblStatus_Text1",             " records ontvange"},
    {"FrameReceive_btnCancel_Text",              "Sluiten"},
    // Text Viewer Strings
    {"FrameTextViewer_Title",                    "Data in gesimuleerde Terminal"},
    {"FrameTextViewer_textArea_Text",            "=== Leeg data bestand ==="},

    //Toolbox
    {"FrameToolbox_btnRefreshMobida_Text",       "Ververs"},
    {"FrameToolbox_Title",                       "Unitech Gereedschap (Demo)"},
    {"FrameToolbox_unbekanntes_Terminal",        "onbekende terminal"},
    {"FrameToolbox_kein_Terminal",               "geen terminal gevonden"},
    {"FrameToolbox__leer_",                      "- leeg -"},
    {"FrameToolbox_leer",                        "- leeg -"},
    // Macro Parser Strings
    {"MacroParser_Text_nicht_ausrichten",        "niet ge-orienteerd"},
    {"MacroParser_Text_links_ausrichten",        "links ge-orienteerd"},
    {"MacroParser_Text_rechts",                  "rechts ge-orienteerd"},
    {"MacroParser_Text_rechts0",                 "rechts ge-orienteerd (met '0' uitgevuld)"},
    {"MacroParser_Zahl_nicht_ausrichten",        "niet ge-orienteerd"},
    {"MacroParser_Zahl_links_ausrichten",        "links ge-orienteerd"},
    {"MacroParser_Zahl_rechts",                  "rechts ge-orienteerd"},
    {"MacroParser_Zahl_rechts0",                 "rechts ge-orienteerd (met '0' uitgevuld)"},
    {"MacroParser_Ohne_Vorzeichen",              "zonder teken"},
    {"MacroParser_Vorzeichen_vorne",             "teken links"},
    {"MacroParser_Vorzeichen_hinten",            "teken rechts"},
    {"MacroParser_Punkt_verwenden",              "gebruik '.' als decimale scheiding"},
    {"MacroParser_Komma_verwenden",              "gebruik ',' als decimale scheiding"},
    {"MacroParser_Ohne_Punkt_oder_Komma",        "geen decimale scheiding"},
    {"MacroParser_Std_Min",                      "uu:mm"},
    {"MacroParser_Std_Min_Sek",                  "uu:mm:ss"},
    {"MacroParser_Nur_Stunden",                  "alleen uren"},
    {"MacroParser_Nur_Minuten",                  "alleen minuten"},
    {"MacroParser_Nur_Sekunden",                 "alleen seconden"},
    {"MacroParser_Mit_Trennzeichen_",            "met scheidings-teken ':'"},
    {"MacroParser_Ohne_Trennzeichen",            "zonder scheidings-teken"},
    {"MacroParser_Reihenfolge_Tag_Monat",        "dd.mm.jjjj"},
    {"MacroParser_Reihenfolge_Monat_Tag",        "mm.dd.jjjj"},
    {"MacroParser_Reihenfolge_Jahr",             "jjjj.mm.dd"},
    {"MacroParser_Nur_Jahr",                     "alleen jaar"},
    {"MacroParser_Nur_Monat",                    "alleen maand"},
    {"MacroParser_Nur_Tag",                      "alleen dag"},
    {"MacroParser_Vierstelliges_Jahr",           "jaar in 4 decimalen"},
    {"MacroParser_Zweistelliges_Jahr",           "jaar in 2 decimalen"},
    {"MacroParser_Mit_Trennzeichen_1",           "met scheidings-teken '.'"},
    {"MacroParser_Mit_Trennzeichen_2",           "met scheidings-teken '/'"},

    {"MacroParser_MacroCoderException",          "Macro voor Long om{0} Bytes te bewaren."},
    {"MacroParser_Datensatz_",                   "Record: "},
    {"MacroParser_Datum_",                       "Datum: "},
    {"MacroParser_Zeit_",                        "Tijd: "},
    {"MacroParser_NumFeld_",                     "NumVeld: "},
    {"MacroParser_AlphaFeld_",                   "KarVeld: "},
    {"MacroParser_Konstante_",                   "Constante Tekst: \""},


    {"MacroParser_Ref_",                                 "Ref :"},
    {"MacroParser_Zeile_",                               " Rij:"},
    {"MacroParser_Addr_",                                "Adr:"},
    {"MacroParser_RecNr_",                               "RecNr:"},
    {"MacroParser_ItemNr_",                              " ItemNr:"},
    {"MacroParser_LineNr_",                              " LijnNr:"},

    {"MacroParser_Insert_Record",                        "Voeg Record in"},
    {"MacroParser_Delete_Record",                        "Verwijder Record"},
    {"MacroParser_Rename_Record",                        "Hernoem Record"},
    {"MacroParser_Insert_Item",                          "Voeg Item in"},
    {"MacroParser_Delete_Item",                          "Verwijder Item"},
    {"MacroParser_Rename_Item",                          "Hernoem Item"},

    {"MacroParser_Unbekannter_Fehler",                   "Onbekende Fout"},
    {"MacroParser_Zeilenende_erwartet",                  "Einde regel verwacht"},

    {"MacroParser_Unbekannter_Befehl",                   "Onbekend commando"},
    {"MacroParser_ERR_LBLEXIST",                         "Label{0} wordt meerdere malen gebruikt"},
    {"MacroParser_ERR_VAREXIST",                         "Veld of Record{0} wordt meerdere malen gebruikt"},

    {"MacroParser_Bezeichner_erwartet",                  "Herkenner verwacht"},
    {"MacroParser_ERR_NOEND",                            "{0} zonder END{0}"},
    {"MacroParser_ERR_ISRESERVED",                       "{0} is een gereserveerd woord en mag niet als herkenner gebruikt worden"},
    {"MacroParser_ERR_NOIF",                             "{0} zonder IF"},
    {"MacroParser_ERR_NORECORD",                         "ENDRECORD zonder RECORD"},
    {"MacroParser_Zahl_erwartet",                        "Nummer verwacht"},
    {"MacroParser_Text_erwartet",                        "Tekst verwacht"},
    {"MacroParser_Tastenbezeichner",                     "Sleutel herkenner verwacht"},
    {"MacroParser_Bedingung_erwartet",                   "Conditionele uitdrukking verwacht"},
    {"MacroParser_Datenfeldname",                        "Veld herkenner verwacht"},
    {"MacroParser_Dateiname_erwartet",                   "Bestands-naam verwacht"},
    {"MacroParser_Datensatzname",                        "Record-naam verwacht"},
    {"MacroParser_ERR_NOCHAR",                           "Symbool ''{0}'' verwacht"},
    {"MacroParser_ERR_UNKNOWNCONST",                     "Onbekende constante{0}"},
    {"MacroParser_ERR_ILLEGALARG",                       "Illigaal{0}. argument"},
    {"MacroParser_ERR_NOARG",                            "Benodigd argument{0}. ontbreekt"},
    {"MacroParser_ERR_MINMAX",                           "Argument{0} treedt buiten limiiten Min:{1} Max:{2}"},
    {"MacroParser_Sprungmarke_erwartet",                 "Label verwacht"},
    {"MacroParser_Typ_A_N_D_T_erwartet",                 "Type (A,N,D,T) verwacht"},
    {"MacroParser_ERR_UNKNOWNVAR",                       "Record veld{0} is niet of niet korrekt gedefinieerd"},
    {"MacroParser_ERR_MAXDATAITEMS",                     "Meer dan{0} velden"},
    {"MacroParser_ERR_MAXDATARECS",                      "Meer dan{0} velden"},
    {"MacroParser_GOTO_erwartet",                        "GOTO verwacht"},
    {"MacroParser_ERR_LBLNODEF",                         "Label{0} wordt gebruikt maar is niet gedefinieerd"},
    {"MacroParser_ERR_CONSTVAR",                         "Veld{0} kan niet worden veranderd"},
    {"MacroParser_Befehl_erwartet",                      "Commando verwacht"},
    {"MacroParser_ERR_UNKNOWNPARAM",                     "Onbekende parameter{0}"},
    {"MacroParser_ERR_UNKNOWNFUNC",                      "Onbekende Funktie {0}"},
    {"MacroParser_WARN_LBLNOREF",                         "{0} is gedefinieerd maar niet gebruikt"},

    {"MacroParser_FEHLER",                         "FOUT"},
    {"MacroParser_in_Zeile",                       " in Rij "},
    {"MacroParser_WARNUNG",                        "WAARSCHUWING"},

    {"MacroParser_Uebersetze",                     "==== Compileren "},
    {"MacroParser_Sprungmarkenzuweisu",            "==== Label referenties ===="},
    {"MacroParser_Linking",                        "==== Koppelen ===="},
    {"MacroParser_Datensatzliste",                 "==== Lijst van records ===="},
    {"MacroParser_Variablenliste",                 "==== Lijst van velden ===="},
    {"MacroParser_Sprungmarkenliste",              "==== Lijst van Labels ===="},
    {"MacroParser_Makrodatei",                     "==== Macrobestand opgeslagen ===="},
    {"MacroParser_Erfolgreich_beendet",            "==== Succesvol ge-eindigd ===="},

    {"MacroParser_Warnungen_1",                    "Waarschuwingen:"},
    {"MacroParser_Beendet_mit_Fehlern",            "==== Ge-eindigd met fouten ===="},
    {"MacroParser_Errors",                         "Fouten: "},
    {"MacroParser_Warnings",                       "Waarschuwingen:"},
    // Macro Patcher
    {"MacroPatcher_Makropuffer_nicht",             "Macrobuffer niet gevonden"},
    {"MacroPatcher_Makropuffer_fuer_Makro",        "Macro is te groot voor de buffer"},

    {"MobidaSimulator_DataSend",                   "Data is opgeslagen in{0}"},
    {"MobidaSimulator_DataReceive",                "Bestand{0} ontvangen"},
    {"MobidaSimulator_DataReceiveErr",             "Bestand{0} niet gevonden"},
    {"MobidaSimulator_Befehl",                     "Commando"},
    {"MobidaSimulator_Taste",                      "Toets"},
    {"MobidaSimulator_Unbekannter",                "Onbekend"},
    {"MobidaSimulator_Programm_beendet",           "Einde programma"},
    {"MobidaViewer_Initialisiere",                 "Initialisatie Simulator ..."},
    {"MobidaViewer_Barcode_",                      "Barcode?"},
    {"Barcodeeingabe",                             "Geef Barcode"}

  };
  /**
   * ListResourceBundle calls this once, on the first key lookup, and copies every row into a hash
   * map keyed by column 0. If a key appears twice, the later row overwrites the earlier one. A
   * null key or a null value makes that first lookup throw NullPointerException. Lookups after the
   * first one read the map instead of the array, so the array should not be expected to show up in
   * results if it is changed later. For example, getString("itemOpen_Text") returns "Open
   * project..." through this path.
   */
  public Object[][] getContents()
  {
    // Returns the shared static array itself, without copying it, so every caller gets the same
    // row objects. Because the field is package-private and not copied here, code in the same
    // package can change rows directly. Such changes reach this bundle only if they happen before
    // the first lookup builds the map. Once the map is cached, changing a row has no effect on
    // getString results. Rows keep their written order here, but that order has no effect on
    // lookups.
    return contents;
  }
}
