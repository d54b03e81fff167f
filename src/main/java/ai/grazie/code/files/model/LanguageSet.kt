/*
 * Wraps a set of languages that is built only through of and iterates in the order the languages
 * were given.
 */
package ai.grazie.code.files.model

class LanguageSet private constructor(private val languages: Set<Language>) : Iterable<Language> {
    operator fun contains(language: Language): Boolean = language in languages

    override fun iterator(): Iterator<Language> = languages.iterator()

    override fun toString(): String = languages.toString()

    companion object {
        // Duplicate arguments collapse while first-seen order is kept, so of(C, CPP, C) iterates
        // C, CPP.
        fun of(vararg languages: Language): LanguageSet = LanguageSet(linkedSetOf(*languages))
    }

    object Completion {
        @Suppress("PropertyName")
        object Jet {
            val java = of(Language.java)
            val kotlin = of(Language.kotlin)
            val python = of(Language.python)
            val javaScript = of(Language.JavaScript)
            val typeScript = of(Language.TypeScript)
            val CSharp = of(Language.CSharp)
            /**
             * This is the only predefined set with two members, covering C and CPP together.
             */
            val CPP = of(Language.C, Language.CPP)
        }
    }
}
