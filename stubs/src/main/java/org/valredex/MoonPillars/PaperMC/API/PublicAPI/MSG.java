// Stand-in for the host plugin's public API (not the real one): formats chat messages.
package org.valredex.MoonPillars.PaperMC.API.PublicAPI;

public class MSG {
    /** Turns '&' colour and format codes into the game's '§' codes; other text is left as it is. */
    public static String chatColors(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
