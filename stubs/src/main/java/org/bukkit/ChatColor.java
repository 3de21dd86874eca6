// Bukkit API stand-in: not served here.
package org.bukkit;

public final class ChatColor{

    /** altColorChar before a color or format code becomes '\u00a7' before that code in lower case. */
    public static String translateAlternateColorCodes(char altColorChar, String text){
        StringBuilder out = new StringBuilder(text);
        for(int i = 0; i + 1 < out.length(); i++){
            char code = Character.toLowerCase(out.charAt(i + 1));
            if(out.charAt(i) == altColorChar && "0123456789abcdefklmnor".indexOf(code) >= 0){
                out.setCharAt(i, '\u00a7');
                out.setCharAt(i + 1, code);
            }
        }
        return out.toString();
    }
}
