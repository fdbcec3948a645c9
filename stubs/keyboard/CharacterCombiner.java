// Stand-in for the engine's character combiner: holds a dead accent and combines it with the next character.
package keyboard;

import android.view.KeyCharacterMap;

public final class CharacterCombiner {

    // The accent held since the last dead key, 0 when none.
    private int combiningCharacter;

    /**
     * A dead key's code point (COMBINING_ACCENT set) is held and its accent given back; a second dead
     * key combines with the one held. The next character is combined with the held accent through
     * KeyCharacterMap.getDeadChar and stays as it is when they don't combine. A key with no character
     * (0, such as shift) leaves the accent held.
     */
    public Character applyCombiningCharacterToBaseCharacter(int codePoint) {
        if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            int accent = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;
            this.combiningCharacter = this.combiningCharacter == 0
                ? accent : KeyCharacterMap.getDeadChar(this.combiningCharacter, accent);
            return (char) accent;
        }
        if (this.combiningCharacter != 0 && codePoint != 0) {
            int combined = KeyCharacterMap.getDeadChar(this.combiningCharacter, codePoint);
            this.combiningCharacter = 0;
            if (combined != 0) {
                codePoint = combined;
            }
        }
        return (char) codePoint;
    }
}
