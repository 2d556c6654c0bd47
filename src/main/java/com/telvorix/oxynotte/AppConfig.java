package com.telvorix.oxynotte;

/**
 * Costanti globali: parametri fissi di connessione hardware e contatti.
 */
public class AppConfig {
    
    // [INFO: Indirizzo e-mail di contatto]
    public static final String SERVER_EMAIL = "dev-team@mail.example";
    
    // [INFO: MAC Address di default da usare se non ne è stato memorizzato uno finora]
    public static final String DEFAULT_MAC = "00:00:5E:00:53:01";
    
    // [INFO: Firmware di default da visualizzare prima di collegarsi a un anello reale]
    public static final String DEFAULT_FW = "--";
    
    // [INFO: Server SMTP di default per l'invio dei log (sostituibile con SMTP_HOST nelle impostazioni)]
    public static final String SMTP_HOST = "smtp.mail.example";
    
    // [INFO: Porta SMTP di default (sostituibile con SMTP_PORT nelle impostazioni)]
    public static final int SMTP_PORT = 25;
}
