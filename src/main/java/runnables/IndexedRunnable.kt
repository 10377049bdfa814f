package runnables

import com.torlavio.tv.HomeTvFragment

/**
 * Kind 11 turns the home screen's hero to its next item every 4.5 s while the fragment is shown.
 */
class IndexedRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> with(target as HomeTvFragment) {
                // Returning without reposting ends the loop when detached or with under two
                // slides.
                if (!isAdded || heroItems.size < 2) return
                // Wraps around: with 3 items, index 2 goes back to 0.
                heroIndex = (heroIndex + 1) % heroItems.size
                showHero(heroItems[heroIndex], animate = true)
                heroHandler.postDelayed(this@IndexedRunnable, 4500L)
            }
        }
    }
}
