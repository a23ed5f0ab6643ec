/*
 * Applies a line-based script to the data source: each non-comment line starts with a keyword
 * (language, plugin, message_section, message, message_translation or message_variable) followed
 * by arguments. Scope lines set a current language, plugin, section or message that later lines
 * depend on, and records missing from the data source are created. For example, the lines plugin
 * Foo, language en, message_section general, message welcome and message_translation Hello create
 * whatever is missing and then add an en translation. The first bad line is logged and stops
 * processing with false.
 */
package me.syvoro.networkcore.object;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.datasource.ADataSource;
import me.syvoro.networkcore.message.Language;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.Message;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.message.MessageTranslation;
import me.syvoro.networkcore.message.MessageVariable;
import me.syvoro.networkcore.util.ArrayUtil;

import org.apache.commons.lang.Validate;

/**
 * Reads an SQL file which can be used to reflect data modifications in the database automatically.
 */
public class SQLReader {
	
	/**
	 * Constructs a new SQL reader.
	 * By default, the reader will read the input. If this is undesired, use the other constructor which handles this.
	 * 
	 * @param dataSource - The data source.
	 * @param input - The reader input.
	 */
	@Deprecated
	public SQLReader(ADataSource dataSource, InputStream input) {
		// Reads at once, but the boolean result of read is lost; to see success, use the
		// three-argument form with false and then call read.
		this(dataSource, input, true);
	}
	
	/**
	 * Constructs a new SQL reader.
	 * 
	 * @param dataSource - The data source.
	 * @param input - The reader input.
	 * @param read - Whether to read the input.
	 */
	public SQLReader(ADataSource dataSource, InputStream input, boolean read) {
		Validate.notNull(dataSource, "DataSource cannot be null");
		Validate.notNull(input, "Input cannot be null");
		this.dataSource = dataSource;
		this.input = input;
		if (read) read();
	}
	
	private final ADataSource dataSource;
	private final InputStream input;
	
	/**
	 * Handles the read.
	 * This will automatically handle exceptions and log them appropriately.
	 */
	public boolean read() {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(this.input));
		try {
			int i = 0;
			String str;
			// These four scope IDs carry across lines and are only replaced, never cleared, so a
			// scope set once stays for the rest of the input.
			LanguageID languageID = null;
			PluginID pluginID = null;
			MessageSectionID messageSectionID = null;
			MessageID messageID = null;
			while((str = reader.readLine()) != null) {
				// Counted before any line is skipped, so the reported number is the 1-based line
				// in the input, comments and blank lines included.
				i++;
				
				// Only a '#' in the very first column marks a comment; leading whitespace makes it
				// a normal line.
				if (str.startsWith("#")) continue;
				
				final String[] args = ArrayUtil.splitArguments(str);
				
				if (args.length == 0)
					continue;
				
				// Keywords match case-insensitively; a line with an unknown keyword matches no
				// branch and is passed over without error.
				if (args[0].equalsIgnoreCase("language")) {
					
					if (args.length != 2) {
						error(i, "expected two arguments, not " + args.length);
						return false;
					}
					
					// Looked up by name first, so rerunning the script reuses existing records
					// instead of adding duplicates.
					Language language = this.dataSource.getLanguageDataSource().getLanguage(args[1]);
					if (language == null) {
						language = new Language(null, args[1]);
						if (!this.dataSource.getLanguageDataSource().addLanguage(language)) {
							error(i, "failed to add language " + args[1]);
							return false;
						}
					}
					// The scope takes the ID held by the object once addLanguage has returned.
					languageID = language.getLanguageID();
					
				} else if (args[0].equalsIgnoreCase("plugin")) {
					
					if (args.length != 2) {
						error(i, "expected two arguments, not " + args.length);
						return false;
					}
					
					NPlugin plugin = this.dataSource.getPluginDataSource().getPlugin(args[1]);
					if (plugin == null) {
						plugin = new NPlugin(null, args[1]);
						if (!this.dataSource.getPluginDataSource().addPlugin(plugin)) {
							error(i, "failed to add plugin " + args[1]);
							return false;
						}
					}
					pluginID = plugin.getPluginID();
					
				} else if (args[0].equalsIgnoreCase("message_section")) {
					
					if (args.length != 2 && args.length != 3) {
						error(i, "expected two, or three arguments, not " + args.length);
						return false;
					}
					
					// Sections are looked up and created per plugin, so a plugin line must come
					// first.
					if (pluginID == null) {
						error(i, "plugin scope is not set");
						return false;
					}
					
					final String name = args[1];
					MessageSection section = this.dataSource.getMessageSectionDataSource().getSection(pluginID, name);
					
					final String description = args.length == 3 ? args[2] : null;
					
					// An existing section keeps its stored description; only a new section gets
					// the one from this line.
					if (section == null) {
						section = new MessageSection(null, pluginID, name, description);
						if (!this.dataSource.getMessageSectionDataSource().addSection(section)) {
							error(i, "failed to add message section " + name);
							return false;
						}
					}
					
					messageSectionID = section.getSectionID();
					
				} else if (args[0].equalsIgnoreCase("message")) {
					
					if (args.length != 2 && args.length != 3) {
						error(i, "expected two, or three arguments, not " + args.length);
						return false;
					}
					
					if (messageSectionID == null) {
						error(i, "message section scope is not set");
						return false;
					}
					
					// A new message is created with the current language, so both the section
					// scope and the language scope are required.
					if (languageID == null) {
						error(i, "language scope is not set");
						return false;
					}
					
					Message message = this.dataSource.getMessageDataSource().getMessage(messageSectionID, args[1]);
					
					final String description = args.length == 3 ? args[2] : null;
					
					if (message == null) {
						final String name = args[1];
						message = new Message(null, messageSectionID, name, description, languageID);
						if (!this.dataSource.getMessageDataSource().addMessage(message)) {
							error(i, "failed to add message " + name);
							return false;
						}
					}
					
					// Syncs the description to the line. With a stored value of old and no third
					// argument, description is null, equals fails, so it is cleared to null and
					// saved. With nothing stored and nothing given, nothing changes.
					if ((!message.hasDescription() && description != null) ||
							(message.hasDescription() && !message.getDescription().equals(description))) {
						message.setDescription(description);
						if (!this.dataSource.getMessageDataSource().updateMessage(message)) {
							error(i, "failed to update message #" + message.getMessageID().getValue());
							return false;
						}
					}
					
					messageID = message.getMessageID();
					
				} else if (args[0].equalsIgnoreCase("message_translation")) {
					
					if (args.length != 2) {
						error(i, "expected two arguments, not " + args.length);
						return false;
					}
					
					if (messageID == null) {
						error(i, "message scope is not set");
						return false;
					}
					
					if (languageID == null) {
						error(i, "language scope is not set");
						return false;
					}
					
					final Message message = this.dataSource.getMessageDataSource().getMessage(messageID);
					
					// A translation already present for the current language is kept as is and the
					// line skipped, so rerunning never overwrites text.
					if (message.hasTranslation(languageID))
						continue;
					
					MessageTranslation translation = new MessageTranslation(messageID, languageID, args[1]);
					if (!this.dataSource.getMessageTranslationDataSource().addMessage(translation)) {
						error(i, "failed to add message translation");
						return false;
					}
					
					// Added to the in-memory message only after the data source accepts it, so
					// hasTranslation matches what is stored.
					message.addTranslation(translation);
					
				} else if (args[0].equalsIgnoreCase("message_variable")) {
					
					if (args.length != 2 && args.length != 3) {
						error(i, "expected two, or three arguments, not " + args.length);
						return false;
					}
					
					if (messageID == null) {
						error(i, "message scope is not set");
						return false;
					}
					
					final String name = args[1];
					final String description = args.length == 3 ? args[2] : null;
					
					final MessageVariable variable = new MessageVariable(messageID, name, description);
					// Unlike the other branches there is no prior lookup; repeated names are left
					// to addVariableOnDuplicateUpdate.
					if (!this.dataSource.getMessageVariableDataSource().addVariableOnDuplicateUpdate(variable)) {
						error(i, "failed to add message variable " + name);
						return false;
					}
					
				}
				
			}
			// True only after every line was processed without error.
			return true;
		} catch (IOException e) {
			// An I/O failure is printed rather than logged and ends in false below.
			e.printStackTrace();
		}
		return false;
	}
	
	private void error(int line, String details) {
		NetworkCoreAPI.getLogger().severe("Failed to process SQLReader at line " + line + " : " + details);
	}
	
}
