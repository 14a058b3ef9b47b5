// Stands in for ExoPlayer 1.x's HlsPlaylistParser: reads a master playlist (variants, audio renditions)
// or a media playlist (its duration, when it has an end).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern URI = Pattern.compile("URI=\"([^\"]*)\"");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        List<Variant> variants = new ArrayList<>();
        List<Variant> audios = new ArrayList<>();
        Matcher streamInf = null;
        boolean master = false;
        boolean ended = false;
        double seconds = 0;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
                streamInf = RESOLUTION.matcher(line);
            } else if (line.startsWith("#EXT-X-MEDIA") && line.contains("TYPE=AUDIO")) {
                Matcher uri = URI.matcher(line);
                audios.add(new Variant(uri.find() ? uri.group(1) : null, 0, 0));
            } else if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (streamInf != null && !line.isEmpty() && !line.startsWith("#")) {
                boolean sized = streamInf.find();
                // Only RESOLUTION is read here, while ExoPlayer's parser also keeps the bandwidth,
                // codecs and name in each variant's format.
                variants.add(new Variant(line, sized ? Integer.parseInt(streamInf.group(1)) : 0,
                        sized ? Integer.parseInt(streamInf.group(2)) : 0));
                streamInf = null;
            }
        }
        if (master) {
            return new HlsMasterPlaylist(connectionUrl, variants, audios);
        }
        // Only the duration is kept here, while ExoPlayer's media playlist also holds its
        // segments, sequence number and target duration.
        return new HlsPlaylist(connectionUrl, ended ? (long) (seconds * 1000000) : ExoPlayer.UNKNOWN_TIME);
    }
}
