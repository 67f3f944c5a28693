/*
 * Shows a laid-out Page in a fixed-size window. The up and down keys move a highlight through the
 * page's named atoms or scroll the page, and the fire key acts on the highlighted atom. setPage
 * lays the page out and builds sortedIndices, the named atoms in top-to-bottom order. updateInput
 * uses that order to step focus and scrolls instead when the next atom is off-screen. drawItems
 * clamps the scroll and paints. scrollPos holds pixels shifted left by 10 bits, so scrollPos >> 10
 * is the top visible row. Each atom owns six shorts in page.atomAttributes: flags at +0, the
 * secondary sort key at +1, y at +2, height at +4 and a type in bits 0xF00 of +5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ScrollFrame implements Callback
{
  public Page prevPage, page;
  public String label;
  public int width, height, scrollPos = 0;
  private int focusIndex;
  private short[] sortedIndices;
  /**
   * fling is -1 after a focus step, 0 when idle, and positive while scrolling, where it counts the
   * fixed-point distance moved. queuedSteps holds pending key presses, kept within -4..4.
   */
  private int sortedCount, fling, direction, queuedSteps;
  public WapBrowser view;
  private String pageName;
  
  // configurable parameters for scrolling
  public static int scrollSpeed = 5;
  
  public ScrollFrame (WapBrowser view, Page page) {
    this.view = view;
    this.page = page;
  }
  
  public void open (ScrollFrame previousFrame, int w, int h) {
    this.prevPage = (previousFrame == null) ? null : previousFrame.page;
    this.width = w;
    this.height = h;
    this.sortedIndices = new short [128];
    
    if (previousFrame != null && page == null)
      page = view.resolvePage (pageName, prevPage);
    
    setPage (page);
  }
  
  /**
   * Atoms with flag 0x10 are moved for sorting. A y at or below the window height gets
   * layoutHeight added, and a y above windowY gets windowY subtracted. For example, y 210 in a
   * 200-high window with layoutHeight 800 sorts at 1010.
   */
  private short itemPosition (int index) {
    short y = page.atomAttributes[index * 6 + 2];
    
    if ((page.atomAttributes[index * 6 + 0] & 0x10) != 0) {
      if (y >= height)
        y += page.layoutHeight;
      else if (y < page.windowY)
        y -= page.windowY;
    }
    return y;
  }
  
  public void setPage (Page page) {
    logDebug ("setPage");
    
    sortedCount = 0;
    this.page = page;
    
    if (this.page == null) {
      return;
    }
    
    boolean layoutWasDone = page.layoutDone;
    
    // Layout is told to use the frame width less 12 pixels.
    page.maxWidth = width - 12;
    
    logDebug ("framePage.layoutWidth: " + page.maxWidth );
    page.performLayout ( this );
    sortedCount = 0;
    // Layout can add atoms, so the index array is grown to one slot per atom.
    if ( sortedIndices.length < page.atomContents.length )
      sortedIndices = new short [page.atomContents.length];
    /*-------------- sort the vector-----------------*/
    
    int i,j;
    // Atoms without a name cannot take focus and are skipped. The sort key (y << 16) + x puts y
    // first, so an atom at y 40, x 90 comes before one at y 41, x 0.
    for ( i=0; i<page.atomContents.length; i++ ) {
      
      if ( page.atomNames[i] == null )
        continue;
      
      // insertion sort by y, then x
      for ( j = sortedCount++; 
      	j > 0 && 
      	(itemPosition ( sortedIndices [j-1] ) << 16) + 
      	( page.atomAttributes[ sortedIndices [j-1]*6+1 ] )  
      	>
      	(itemPosition(i) << 16) +
      	( page.atomAttributes[ i*6+1 ] );
      	
      	j-- )
		sortedIndices [j] = sortedIndices [j-1];
      
	  sortedIndices [j] = (short) i;
    }

    if ( sortedCount>0 && page.highlightedAtom<0 )
      page.highlightedAtom = sortedIndices[ 0 ];

    // On a page that was laid out before, the view is placed so the highlight sits a third of the
    // way down: y 300 in a 240-high frame gives scrollPos (300 - 80) << 10.
    if (layoutWasDone && page.highlightedAtom >= 0)
      scrollPos = (itemPosition(page.highlightedAtom) - height / 3) << 10;
    
    for ( i = 0; i < sortedCount; i++ )
    {
      int x = sortedIndices[ i ];
      int meta = page.atomAttributes[ x*6+5 ];

      // Type 512 atoms keep bits 0..14 of their meta, and bit 15 is set exactly when
      // page.isFlagSet holds for their name.
      if ( (meta & 0xF00) == 512 ) {
        page.atomAttributes[ x*6+5 ] =
          ( short )( ( meta & 0x00007FFF )
          | ( page.isFlagSet( (String) page.atomNames[x] ) ? 0x00008000 : 0 ) );
        }
    }
  }
  
  /**
   * Makes this frame active, clears queued steps and focus, and focuses the page highlight again.
   * focusItem calls back here only when the frame is inactive or is leaving a different type 768
   * atom, so the nested call stops after one level.
   */
  public void invoke () {
    if (page != null) {
      view.activeFrame = this;
      queuedSteps = 0;
      focusIndex = -1;
      fling = -1;
      view.inputQueue.onKeyReleased (Canvas.FIRE, Canvas.KEY_NUM5);
      
      if (page.highlightedAtom >= 0) {
        focusItem (page.highlightedAtom);
      }
    }
  }
  
  public boolean isItemVisible (int index) {
    if ((page.atomAttributes[index * 6 + 0] & 0x10) != 0) {
      int y = page.atomAttributes[index * 6 + 2];
      
      if (y >= height) {
        return (scrollPos >> 10) >= (page.layoutHeight - height);
      } else if (y < page.windowY) {
        return (scrollPos >> 10) == 0;
      } else {
        return y < height || y >= 0;
      }
    } else {
      // A normal atom counts as visible when it lies wholly inside the window or covers all of it.
      // Scrolled to 100 in a 200-high frame, an atom at y 150 with height 40 passes, since 150 >=
      // 100 and 190 <= 300.
      return (index >= 0)
        && ((page.atomAttributes[index*6+2] >= (scrollPos >> 10) && page.atomAttributes[index*6+2] + page.atomAttributes[index*6+4] <= (scrollPos >> 10) + height) ||
        (page.atomAttributes[index*6+2] <= (scrollPos >> 10) && page.atomAttributes[index*6+2] + page.atomAttributes[index*6+4] >= (scrollPos >> 10) + height));
    }
  }
  
  /**
   * Moves one place in sorted order, but only onto a visible atom. Returning false at either end,
   * or when the neighbour is off-screen, lets the caller scroll instead.
   */
  private boolean stepFocus (int dir) {
    
    if ((dir > 0 && focusIndex + 1 < sortedCount) ||
        (dir < 0 && focusIndex > 0)) {
      
      short candidateItem = sortedIndices[focusIndex + (dir < 0 ? -1 : 1)];
      
      if (isItemVisible (candidateItem)) {
        focusItem (candidateItem);
        
        return true;
      }
    }
    return false;
  }
  
  private void focusItem (short item) {
    
    // Taken before the highlight changes: true when focus leaves a different type 768 atom in the
    // active frame, which makes the frame invoke itself again.
    boolean wasCallback = (view.activeFrame == this &&
                           page.highlightedAtom != item &&
                           (page.atomAttributes[page.highlightedAtom * 6 + 5] &
                            0xF00) == 768);
    
    page.highlightedAtom = item;
    focusIndex = -1;
    
    // The search from the end finds the item's sorted position; focusIndex stays -1 for an atom
    // not in the list.
    for (int i = sortedCount - 1; i >= 0 && focusIndex < 0; i--) {
      if (sortedIndices[i] == item) {
        focusIndex = i;
      }
    }
    
    if (view.activeFrame != this || wasCallback) {
      invoke ();
    }
    
    // Type 768 atoms hold a Callback in atomContents, and it is invoked when the atom gains focus.
    if ((page.atomAttributes[item * 6 + 5] & 0xF00) == 768) {
      ((Callback) page.atomContents[item]).invoke ();
    }
  }
  
  
  public void handleCommand (String cmd) {
    
    // Only the text before the first space is used, so "next.wml x" resolves "next.wml"; a string
    // that starts with a space is kept whole.
    int pos = cmd.indexOf (' ');
    
    if (pos > 0) {
      cmd = cmd.substring (0, pos);
    }
    
    view.pendingHref = Page.resolveUrl (cmd);
    view.targetFrame = (prevPage == null) ? null : this;
  }
  
  public int updateInput (InputState input, int delta) {
    if (GameCanvas.verifyKeyB ()) {
      return 0;
    }
    int pageUpdate = 0;
    
    if (page == null) {
      return 0;
    }
    int fontHeight = Page.font.getHeight ();
    
    // Left or right while idle returns -2 or 2 instead of moving focus.
    if (fling == 0 && view.activeFrame == this) {
      pageUpdate = input.leftCount > 0 ? -2 : input.rightCount > 0 ? 2 : 0;
    }

    if ( view.activeFrame == this && pageUpdate == 0 ) {
      
      boolean scrolled = false;

      // Presses are queued only while no key is held and nothing is scrolling; held keys act
      // directly.
      if (!input.upHeld && !input.downHeld && fling == 0)
        queuedSteps += input.downCount - input.upCount;
      
      boolean up = input.upHeld || queuedSteps < 0, down = input.downHeld || queuedSteps > 0;

      if (queuedSteps > 4) queuedSteps = 4;
      else if (queuedSteps < -4) queuedSteps = -4;

      if (fling == 0) {
        direction = down ? 1 : (up ? -1 : 0);
        // A focus step is tried first, so the page scrolls only when no visible atom remains in
        // that direction.
        if ((down || up) && stepFocus (direction)) {
          fling = -1;
          scrolled = true;
        }
      }

      if (fling >= 0) {
        // scrolling - with fling
        boolean smoothScroll = (fling > 0 && fling < (fontHeight << 10));
        
        if (down || up || smoothScroll) {
          // Each call moves delta * scrollSpeed * fontHeight. With fontHeight 16, speed 5 and
          // delta 50 that is 4000, about a quarter of a 16384-unit line.
          scrollPos += direction * (delta * scrollSpeed * fontHeight);
          fling += delta * scrollSpeed * fontHeight;
          
          if (fling >= (fontHeight << 10))
            scrolled = true;
          
          if (smoothScroll && !input.upHeld && !input.downHeld && fling >= (fontHeight << 10)) {
            // The overshoot past one line is taken back: a fling of 20000 with a 16384-unit line
            // moves scrollPos back by 3616 and ends the fling.
            scrollPos -= direction * (fling - (fontHeight << 10));
            fling = 0;
          }
          
          // Moves focus onward onto every atom the scroll has brought into view.
          while (stepFocus (direction)) {
          }
        } else {
          fling = 0;
        }
      } else if (!input.downHeld && !input.upHeld && !input.fireHeld) {
          fling = 0;
      }

      if ((scrollPos >> 10) > Math.max (0, page.layoutHeight - height) || scrollPos < 0) { // focus first or last
        pageUpdate = direction;
        scrolled = true;
      }
      
      // clicking
      if (input.fireCount > 0 && fling == 0 && view.pendingHref == null && focusIndex >= 0) {
        // Setting fling to -1 stops a held fire key from clicking again until it is released.
        fling = -1;
        int meta = page.atomAttributes[page.highlightedAtom * 6 + 5];
        String contents = (String) page.atomNames[page.highlightedAtom];
        
        // Type 512 passes the negated flag of the name to page.findAtom, 0 follows the name as a
        // link, and 256 opens an input box with meta bits 0xC000 and 0xFF and the variable's
        // current value, or an empty string if it is unset.
        switch (meta & 0xF00) {
          case 512:
            page.findAtom (contents, !page.isFlagSet (contents));
            break;
          case 0:
            this.handleCommand (contents);
            break;
          case 256:
            view.showInputBox (meta & 0xC000, meta & 0xFF, Page.getVariable (contents, ""));
            break;
          default:
            break;
        }
      }

      if (scrolled) {
        // Each scroll or focus step uses up one queued press, moving queuedSteps toward zero.
        if (queuedSteps > 0) queuedSteps--;
        else if (queuedSteps < 0) queuedSteps++;
      }
    }
    
    return pageUpdate;
  }
  
  public void paint (Graphics g, int x, int y) {
    if (page == null) {
      logDebug ("warm: framePage==null");

      return;
    }

    int clipX, clipY, clipWidth, clipHeight;
    clipX = g.getClipX ();
    clipY = g.getClipY ();
    clipWidth = g.getClipWidth ();
    clipHeight = g.getClipHeight ();
    
    // The translation is undone before the saved clip is restored, because setClip coordinates
    // follow the current translation.
    g.translate (x, y);
    g.setClip (0, 0, width, height);
    drawItems (g);
    g.translate (-x, -y);
    g.setClip (clipX, clipY, clipWidth, clipHeight);
  }
  
  private void drawItems (Graphics g) {
    
    logDebug ("smp_iframe: draw( Graphics g )");
    // Clamps scrollPos to 0..layoutHeight - height pixels. On a page shorter than the frame, the
    // first clamp goes negative and the second brings it back to 0. Reaching either end stops a
    // fling and drops queued presses.
    if ( (scrollPos>>10) > page.layoutHeight - height ) {
    	scrollPos = (page.layoutHeight - height) << 10;
    	if ( fling > 0 ) {
    		fling = queuedSteps = 0;
    	}    
    }
    
    if ( scrollPos < 0 ) {
    	scrollPos = 0;
    	if ( fling > 0 )
    		fling = queuedSteps = 0;	    
    }
    
    g.setColor (page.backgroundColor);
    page.draw( g, 2, -(scrollPos >> 10 ) );
    
    // Page flag 0x100 hides the scrollbar.
    if ( (page.pageFlags & 0x100) == 0 ) {
      logDebug ("drawVScrollbar");
      drawScrollbar ( g, width - view.scrollbarWidth, 0 );
    }
  }
  
  private void drawScrollbar(Graphics g, int x, int y) {
    if (page != null && page.layoutHeight > height) {

      int scrollButtonHeight = 12;
      int scrollBarHeight = height - scrollButtonHeight * 2;
      // The thumb is sized by the visible share of the page, with a minimum of 6 pixels: a
      // 240-high frame over a 960-high page gives 216 * 240 / 960 = 54.
      int thumbHeight = scrollBarHeight * height / page.layoutHeight;

      if (thumbHeight < 6) {
        thumbHeight = 6;
      }
      // At the full scroll of 720, that thumb starts at (240 - 54 - 12) * 720 / 720 = 174.
      int thumbPos = (height - thumbHeight - scrollButtonHeight) * (scrollPos >> 10) /
                     (page.layoutHeight - height);

      g.setColor (0xC8B294);
      g.fillRect (x, y, view.scrollbarWidth, height);
      g.drawImage (Page.images[4], x, 0, Graphics.TOP | Graphics.LEFT);	// paint scrollbar button
      g.setColor (0x3B281D);
      g.fillRect (x + 1, y + thumbPos + 1 + scrollButtonHeight, view.scrollbarWidth - 1,
                  thumbHeight - 2 - scrollButtonHeight); // paint the main scrollbar
      g.setColor (0x674634);
      g.fillRect (x + 1 + 1, y + thumbPos + 1 + scrollButtonHeight + 1, view.scrollbarWidth - 1 - 2,
                  thumbHeight - 4 - scrollButtonHeight);
    }
  }

  public void logDebug (String s) {

  }
}
