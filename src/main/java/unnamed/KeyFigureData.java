package unnamed;

/**
 * Key figure data with translatable display texts.
 */
public final class KeyFigureData
extends CloneableBase
implements Persistable, Editable {
	
	//--------------------------------------------------------------------
	// ATTRIBUTES
	//--------------------------------------------------------------------

		/** The kind */
		public int typeId;
		
		/** The parent id */
		public int parentId;
		
		/** The level */
		public int level;

		/** The title */
		public String title;

		/** The ordinal */
		public int ordinal;
		
		/** The path */
		public String path;
		
		/** The enabled state */
		public boolean enabled;
		
		/** The code */
		public int code;
		
		/** The description */
		public String label;	
		
		
		/** The count */
		public int state;
		
		
		/** The title */
		public String source;
		
		/** The name */
		public String category;
		
		/** The mark returned by isMarked() */
		public boolean flagged;
		
		
		/** The weight */
		public double weight;
		
		/** The rank */
		public int rank;
		
		
		/** The tag */
		public String tag;
		
		/** The ratio */
		public double ratio;
		
		/** The count */
		public int count;
		
		/** The description */
		public String description;
		
		
		/** The active state */
		public boolean active;
		
		/** The timestamp */
		public long timestamp;
		
		
		/** The score */
		public double score;
		
		/** The score key */
		public long updated;
		
		
		/** The translation key */
		public String key;
		
		/** The display text */
		public String display;
		
		/** The summary */
		public String summary;
		
		/** The detail */
		public String detail;
		
		/** The extra text */
		public String extra;
		
		/** Translates the key into the display text */
		public TranslationSet displayFormatter;
		
		/** Translates the key into the summary */
		public TranslationSet summaryFormatter;
		
		/** Translates the key into the detail */
		public TranslationSet detailFormatter;
		
		/** Translates the key into the extra text */
		public TranslationSet extraFormatter;
		
	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------

		/**
		 * Creates a new <code>KeyFigureData</code>.
		 * 
		 * @param	nKey		Unused
		 * @param	sDefaultDescription	The display text
		 * @param	sDescriptionKey		The translation key
		 */
		public KeyFigureData(
			int nKey,
			String sDefaultDescription,
			String sDescriptionKey
		) {
			// Only typeId (-1), display and key are set. nKey is unused, and every other field
			// keeps its Java default of 0, null or false.
			super();
			this.typeId = -1;
			this.display = sDefaultDescription;
			this.key = sDescriptionKey;
		} // KeyFigureData()
	
		/**
		 * Creates a new <code>KeyFigureData</code>.
		 * The parameters <code>sName</code> and <code>bIsFixed</code> are unused.
		 */
		public KeyFigureData(
			int nKey,
			int nType,
			String sName,
			int nCount,
			String sTitle,
			int nActivation,
			String sBuild,
			boolean bActiveFlag,
			boolean bIsFixed,
			int nMask,
			String sAnchor,
			int nQualifier,
			String sSource,
			double dAlpha,
			int nStep,
			String sTargget,
			double dOmega,
			int nEtaLenght,
			String sZDesc,
			boolean bEnabled,
			long datKappa,
			String sDescriptionKey,
			String sDefaultDescription,
			String sDescriptionSummary,
			String sDescription,
			String sDescriptionExtra
		) {
			super();
			// Parameters go into differently named fields: nKey into typeId, nType into parentId,
			// nCount into level, sSource into category, bActiveFlag into enabled and bEnabled into
			// active. sName and bIsFixed are unused.
			this.typeId = nKey;
			this.parentId = nType;
			this.level = nCount;
			this.title = sTitle;
			this.ordinal = nActivation;
			this.path = sBuild;
			this.enabled = bActiveFlag;
			this.code = nMask;
			this.label = sAnchor;
			this.state = nQualifier;
			// The getters read other fields than their names suggest: getTitle() returns source,
			// getCount() state, getDescription() label, getName() category and isMarked()
			// flagged. Right after construction getTitle() is null and isMarked() is false,
			// whatever sTitle and the boolean arguments were.
			this.source = null;
			this.category = sSource;
			this.flagged = false;
			this.weight = dAlpha;
			this.rank = nStep;
			this.tag = sTargget;
			this.ratio = dOmega;
			this.count = nEtaLenght;
			this.description = sZDesc;
			this.active = bEnabled;
			this.timestamp = datKappa;
			this.score = 0.0;
			this.updated = 0L;	
			this.key = sDescriptionKey;
			this.display = sDefaultDescription;
			this.summary = sDescriptionSummary;
			this.detail = sDescription;
			this.extra = sDescriptionExtra;
			// No formatters are set here, so setKeyAndRefresh() only changes the key until they
			// are assigned.
			this.displayFormatter = null;
			this.summaryFormatter = null;
			this.detailFormatter = null;
			this.extraFormatter = null;
		} // KeyFigureData()
	

	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------

		/**
		 * Retrieves the kind for this <code>ChoiceSource</code>.
		 * 
		 * @return	The kind for this <code>ChoiceSource</code>
		 */
		public final int getKind() { return typeId; } // getKind()

		/**
		 * Retrieves the count for this <code>ChoiceSource</code>.
		 * 
		 * @return	The count for this <code>ChoiceSource</code>
		 */
		public final int getCount() { return state; } // getCount()

		/**
		 * Retrieves the title for this <code>ChoiceSource</code>.
		 * 
		 * @return	The title for this <code>ChoiceSource</code>
		 */
		public final String getTitle() { return source; } // getTitle()

		/**
		 * Retrieves the description for this <code>ChoiceSource</code>.
		 * 
		 * @return	The description for this <code>ChoiceSource</code>
		 */
		public final String getDescription() { return label; } // getDescription()

		/**
		 * Retrieves the name for this <code>ChoiceSource</code>.
		 * 
		 * @return	The name for this <code>ChoiceSource</code>
		 */
		public final String getName() { return category; } // getName()

		/**
		 * Retrieves the enabled state for this <code>ChoiceSource</code>.
		 * 
		 * @return	The enabled state for this <code>ChoiceSource</code>
		 */
		public final boolean isMarked() { return flagged; } // isMarked()

		/**
		 * Sets the score for this <code>ChoiceSource</code>.
		 * 
		 * @param	dScore	The score
		 * @param	datScoreKey	The score key
		 */
		public final void setScoreAt(double dScore, long datScoreKey) {
			// Neither score nor updated takes part in equals(), so this never changes equality.
			score = dScore;
			updated = datScoreKey;
		} // setScoreAt()

		// ---------------------------------------------------------
		
		/**
		 * Sets the count for this <code>KeyFigureData</code>.
		 * 
		 * @param	nCount	The count
		 */
		public final void setCount(int nCount) {
			// state is the field getCount() reads and is part of equals(), so a new value changes
			// equality.
			if ( state == nCount ) return;
			state = nCount;
		} // setCount()

		/**
		 * Sets the title for this <code>ChoiceSource</code>.
		 * 
		 * @param	sTitle	The title for this <code>ChoiceSource</code>
		 */
		public final void setTitle(String sTitle) { source = sTitle; } // setTitle()

		// ---------------------------------------------------------

		/**
		 * Sets the description for this <code>ChoiceSource</code>.
		 * 
		 * @param	sDescription	The description
		 */
		public final void setDescription(String sDescription) {
			if ( StringUtils.isSameOrEmpty(label, sDescription) ) return;
			label = sDescription;
		} // setDescription()

		// ---------------------------------------------------------
		
		/**
		 * Sets the ratio for this <code>KeyFigureData</code>.
		 * 
		 * @param	dRatio	The ratio
		 */
		public final void setRatio(double dRatio) {
			if ( StringUtils.isNearlyEqual(ratio, dRatio) ) return;
			ratio = dRatio;
		} // setRatio()

		// ---------------------------------------------------------
		
		/**
		 * Sets the name for this <code>ChoiceSource</code>.
		 * 
		 * @param	sName	The name for this <code>ChoiceSource</code>
		 */
		public final void setName(String sName) {
			if ( StringUtils.isSameOrEmpty(category, sName) ) return;
			category = sName;
		} // setName()

		// ---------------------------------------------------------

		/**
		 * Sets the key for this <code>KeyFigureData</code> and translates
		 * the texts that have a translator.
		 * 
		 * @param	sKey	The key
		 */
		public final void setKeyAndRefresh(String sKey) {
			// The key is always stored. Each text is retranslated only when its formatter is set;
			// a text without one keeps its old value and may no longer match the new key.
			key = sKey;
			if ( displayFormatter != null ) display = displayFormatter.translate(sKey);
			if ( summaryFormatter != null ) summary = summaryFormatter.translate(sKey);			
			if ( detailFormatter != null ) detail = detailFormatter.translate(sKey);
			if ( extraFormatter != null ) extra = extraFormatter.translate(sKey);
		} // setKeyAndRefresh()


	//--------------------------------------------------------------------
	// OVERRIDEN METHODS
	//--------------------------------------------------------------------

		/**
		 * Indicates whether this <code>KeyFigureData</code> is equal to the
		 * specified <code>Object</code>.
		 * 
		 * @param	toEvaluate	The <code>Object</code> to evaluate
		 * @return	Whether this <code>KeyFigureData</code> is equal to the
		 * 			specified <code>Object</code>
		 */
		@Override public final boolean equals(Object toEvaluate) {
			boolean bEquals = false;
			if ( toEvaluate instanceof KeyFigureData ) {
				KeyFigureData kfdMap;

				kfdMap = (KeyFigureData) toEvaluate;
				// Compares typeId, code, the other numeric fields, summary, extra, display, label,
				// detail and category. Title, path, tag, description, key, source, the boolean
				// flags, timestamp, score and updated are ignored.
				bEquals = kfdMap.typeId == typeId
					&& StringUtils.isNearlyEqual(kfdMap.weight, weight)
					&& StringUtils.isNearlyEqual(kfdMap.ratio, ratio)
					&& kfdMap.parentId == parentId
					&& kfdMap.level == level
					&& kfdMap.rank == rank
					&& kfdMap.state == state
					&& kfdMap.ordinal == ordinal
					&& kfdMap.code == code
					&& kfdMap.count == count
					&& StringUtils.isSameOrEmpty(kfdMap.summary, summary)
					&& StringUtils.isSameOrEmpty(kfdMap.extra, extra)
					&& StringUtils.isSameOrEmpty(kfdMap.display, display)
					&& StringUtils.isSameOrEmpty(kfdMap.label, label)
					&& StringUtils.isSameOrEmpty(kfdMap.detail, detail)
					&& StringUtils.isSameOrEmpty(kfdMap.category, category);
			} // if
			// hashCode() is typeId * 16384 + code; for example, typeId 2 and code 5 give 32773.
			// Both fields are compared here, so equal objects hash alike. Since all fields are
			// public, changing typeId or code while the object is in a hash collection leaves it
			// under the old hash.
			return bEquals;
		} // equals()

		/**
		 * Gets the hash code for this <code>KeyFigureData</code>.
		 * 
		 * @return	The hash code for this <code>KeyFigureData</code>
		 */
		@Override public final int hashCode() { return typeId * 64 * 64 * 4 + code; } // hashCode()

		/**
		 * Retrieves the <code>String</code> representation of this
		 * <code>KeyFigureData</code>.
		 * 
		 * @return	The display text
		 */
		@Override public final String toString() { return display; } // toString()

		
} // KeyFigureData
